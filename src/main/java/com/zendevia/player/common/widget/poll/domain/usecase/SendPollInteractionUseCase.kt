/*
 * Sends a selected poll option through the repository and logs the attempt tagged with the feed
 * element id. It maps the repository's outcome onto this use case's own Result and logs only
 * failures as errors.
 */
package com.zendevia.player.common.widget.poll.domain.usecase

import com.zendevia.player.common.PlayerLogger
import com.zendevia.player.common.widget.poll.domain.PollEventsRepository
import com.zendevia.player.common.widget.poll.domain.SendPollInteractionResult

internal class SendPollInteractionUseCase(
    private val feedElementId: String,
    private val pollEventsRepository: PollEventsRepository,
    private val logger: PlayerLogger
) {
    /**
     * There is one case per repository outcome, and Failed keeps the nullable cause.
     */
    sealed interface Result {
        object Success : Result
        data class Failed(val cause: String?) : Result
        object AlreadyAnswered : Result
    }

    suspend operator fun invoke(id: String, selectedOption: String): Result {
        logger.d("$feedElementId - Sending poll interaction - id: $id - selected option: $selectedOption")

        // The when has no else branch, so it must cover every repository outcome, and a new
        // outcome will not compile until it is mapped here.
        return when(val result = pollEventsRepository.pollInteract(id, selectedOption)) {
            is SendPollInteractionResult.Success -> Result.Success
            is SendPollInteractionResult.AlreadyAnswered -> Result.AlreadyAnswered
            is SendPollInteractionResult.Failed -> {
                logger.e("$feedElementId - Error sending poll interaction - ${result.cause}")
                Result.Failed(result.cause)
            }
        }
    }
}
