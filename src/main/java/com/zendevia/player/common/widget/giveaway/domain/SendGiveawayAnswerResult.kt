/*
 * Sealed outcome of sending a giveaway answer: success, already answered, or failed with a cause
 * that may be null.
 */
package com.zendevia.player.common.widget.giveaway.domain

internal sealed interface SendGiveawayAnswerResult {
    object Success : SendGiveawayAnswerResult

    object AlreadyAnswered : SendGiveawayAnswerResult

    data class Failed(val cause: String?) : SendGiveawayAnswerResult
}
