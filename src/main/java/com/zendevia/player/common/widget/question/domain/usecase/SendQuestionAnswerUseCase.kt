/*
 * Submits a question answer through the repository and maps the repository's result to this use
 * case's own Result, logging the attempt and any failure with the feed element id as a prefix.
 */
package com.zendevia.player.common.widget.question.domain.usecase

import com.zendevia.player.common.PlayerLogger
import com.zendevia.player.common.widget.question.domain.QuestionEventsRepository
import com.zendevia.player.common.widget.question.domain.SendQuestionAnswerResult

internal class SendQuestionAnswerUseCase(
    private val feedElementId: String,
    private val questionEventsRepository: QuestionEventsRepository,
    private val logger: PlayerLogger
) {

    suspend operator fun invoke(id: String, answer: String, email: String?): Result {
        logger.d("$feedElementId - Sending question answer - id: $id - answer: $answer")
        // The answer is trimmed before sending, so "  yes " is sent as "yes", while the log line
        // above shows the untrimmed text.
        return when (
            val result = questionEventsRepository.sendQuestionAnswer(id, answer.trim(), email)
        ) {
            is SendQuestionAnswerResult.Success -> Result.Success
            is SendQuestionAnswerResult.AlreadyAnswered -> Result.AlreadyAnswered
            is SendQuestionAnswerResult.Failed -> {
                logger.e("$feedElementId - Error sending question answer - ${result.cause}")
                Result.Failed(result.cause)
            }
        }
    }

    sealed interface Result {
        object Success : Result
        object AlreadyAnswered : Result
        /**
         * Carries the repository's failure cause, which may be null.
         */
        data class Failed(val errorMessage: String?) : Result
    }
}
