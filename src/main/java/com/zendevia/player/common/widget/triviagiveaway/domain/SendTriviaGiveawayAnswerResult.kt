/*
 * Outcome of sending a trivia giveaway answer: accepted, already answered, or failed with an
 * optional cause.
 */
package com.zendevia.player.common.widget.triviagiveaway.domain

public sealed interface SendTriviaGiveawayAnswerResult {
    object Success : SendTriviaGiveawayAnswerResult

    object AlreadyAnswered : SendTriviaGiveawayAnswerResult

    data class Failed(val cause: String?) : SendTriviaGiveawayAnswerResult
}
