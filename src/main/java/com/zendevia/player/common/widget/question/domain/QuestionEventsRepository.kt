/*
 * Contract for receiving question events as a flow and for submitting an answer, with an optional
 * email, that yields a typed result.
 */
package com.zendevia.player.common.widget.question.domain

import com.zendevia.player.common.widget.question.domain.model.QuestionEvent
import kotlinx.coroutines.flow.Flow

internal interface QuestionEventsRepository {
    suspend fun observeEvents(): Flow<QuestionEvent>
    suspend fun sendQuestionAnswer(id: String, answer: String, email: String?): SendQuestionAnswerResult
}
