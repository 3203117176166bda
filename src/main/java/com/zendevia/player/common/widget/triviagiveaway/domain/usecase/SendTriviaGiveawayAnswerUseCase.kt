/*
 * Sends a user's trivia giveaway answers, with their email and name, through the repository, then
 * maps the repository's outcome onto this use case's own Result. Each attempt is logged with the
 * feed element id as prefix.
 */
package com.zendevia.player.common.widget.triviagiveaway.domain.usecase

import com.zendevia.player.common.PlayerLogger
import com.zendevia.player.common.widget.triviagiveaway.domain.SendTriviaGiveawayAnswerResult
import com.zendevia.player.common.widget.triviagiveaway.domain.TriviaGiveawayEventsRepository

internal class SendTriviaGiveawayAnswerUseCase(
    private val feedElementId: String,
    private val giveawayEventsRepository: TriviaGiveawayEventsRepository,
    private val logger: PlayerLogger,
) {

    /**
     * Has one case per repository outcome; AlreadyAnswered is kept apart from Failed, so a repeat
     * submission is not reported as an error.
     */
    sealed interface Result {
        object Success : Result
        object AlreadyAnswered : Result
        data class Failed(val errorMessage: String?) : Result
    }

    suspend operator fun invoke(
        id: String,
        answers: List<TriviaGiveawayEventsRepository.SendAnswer>,
        email: String,
        name: String
    ): Result {
        logger.d("$feedElementId - Sending trivia giveaway answer - id: $id")
        return when (val result = giveawayEventsRepository.sendTriviaGiveawayAnswer(id, answers, email, name)) {
            is SendTriviaGiveawayAnswerResult.Success -> {
                Result.Success
            }
            is SendTriviaGiveawayAnswerResult.AlreadyAnswered -> {
                Result.AlreadyAnswered
            }
            is SendTriviaGiveawayAnswerResult.Failed -> {
                // Only the failure branch logs at error level, and the same cause is passed on as
                // Failed's errorMessage.
                logger.e("$feedElementId - Error sending giveaway answer - ${result.cause}")
                Result.Failed(result.cause)
            }
        }
    }
}
