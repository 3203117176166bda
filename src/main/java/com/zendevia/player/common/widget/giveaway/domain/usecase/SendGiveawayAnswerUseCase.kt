/*
 * Sends a giveaway answer through the repository and converts the repository's result into this
 * use case's own Result type. Each request is logged with the feed element id, and failures are
 * also logged as errors.
 */
package com.zendevia.player.common.widget.giveaway.domain.usecase

import com.zendevia.player.common.PlayerLogger
import com.zendevia.player.common.widget.giveaway.domain.GiveawayEventsRepository
import com.zendevia.player.common.widget.giveaway.domain.SendGiveawayAnswerResult

internal class SendGiveawayAnswerUseCase(
    private val feedElementId: String,
    private val giveawayEventsRepository: GiveawayEventsRepository,
    private val logger: PlayerLogger,
) {

    /**
     * Has one case for each repository outcome, so callers depend only on this type. Failed
     * carries the repository's cause, which may be null.
     */
    sealed interface Result {
        data class Failed(val errorMessage: String?) : Result
        object AlreadyAnswered : Result
        object Success : Result
    }

    suspend operator fun invoke(id: String, email: String, name: String): Result {
        logger.d("$feedElementId - Sending giveaway answer - id: $id")
        return when (val result = giveawayEventsRepository.sendGiveawayAnswer(
            id = id,
            email = email,
            name = name
        )) {
            is SendGiveawayAnswerResult.Success -> {
                Result.Success
            }
            is SendGiveawayAnswerResult.AlreadyAnswered -> {
                Result.AlreadyAnswered
            }
            is SendGiveawayAnswerResult.Failed -> {
                // Only the failure branch logs an error. Success and already-answered return
                // quietly after the debug log.
                logger.e("$feedElementId - Error sending giveaway answer - ${result.cause}")
                Result.Failed(result.cause)
            }
        }
    }
}
