package com.zendevia.player.common.widget.triviagiveaway.data.model

/**
 * Result of Trivia Giveaway interaction sending.
 */
internal sealed interface TriviaGiveawayInteractionResult {
    /**
     * Sending was successful.
     * @param id interaction id.
     */
    data class Success(val id: String) : TriviaGiveawayInteractionResult

    /**
     * Sending was failed.
     * @param throwable exceptions.
     */
    data class Failure(val throwable: Throwable?) : TriviaGiveawayInteractionResult

    /**
     * Sending was failed because user has already answered.
     */
    object AlreadyAnswered : TriviaGiveawayInteractionResult
}
