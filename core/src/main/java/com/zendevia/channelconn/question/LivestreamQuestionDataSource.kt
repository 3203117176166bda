/*
 * Tracks the channel's questions and sends a viewer's answer. Building an instance registers it
 * with the controller. onState replaces the question list and emits a ResetEvent for the
 * highlighted question. onEvent appends created questions to the last emitted list and turns
 * highlight changes into single events for the first question entity in the payload.
 * questionInteract sends the answer over the same controller and maps the reply to a result.
 */
package com.zendevia.channelconn.question

import com.google.gson.JsonObject
import com.zendevia.channelconn.ChannelListener
import com.zendevia.channelconn.ChannelReply
import com.zendevia.channelconn.LivestreamEntity
import com.zendevia.channelconn.LivestreamWebSocketController
import com.zendevia.channelconn.entities
import com.zendevia.channelconn.jsonOf
import com.zendevia.channelconn.latestEventFlow
import com.zendevia.channelconn.obj
import com.zendevia.channelconn.objects
import com.zendevia.channelconn.str
import kotlinx.coroutines.flow.Flow

/**
 * Built by toQuestion: isEmailRequired is true only when collect_email is exactly "required", so
 * any other value or a missing key gives false; the terms link stays null when absent.
 */
data class LivestreamQuestion(
    val id: String,
    val prompt: String,
    val isEmailRequired: Boolean,
    val termsAndConditions: String?,
)

sealed class LivestreamQuestionHighlightEvent {
    sealed class SingleEvent : LivestreamQuestionHighlightEvent() {
        data class Highlighted(val questionEntity: LivestreamEntity) : SingleEvent()
        data class UnHighlighted(val questionEntity: LivestreamEntity) : SingleEvent()
    }

    /**
     * Comes only from onState and holds the first question entity under "highlighted", or null
     * when none is.
     */
    data class ResetEvent(val highlightedQuestionEntity: LivestreamEntity?) : LivestreamQuestionHighlightEvent()
}

sealed class LivestreamQuestionInteractResult {
    object Success : LivestreamQuestionInteractResult()

    sealed class Failure : LivestreamQuestionInteractResult() {
        object TimeOut : Failure()
        object NoConnection : Failure()

        /** [cause] is "Already responded" when this viewer answered before. */
        data class UnknownError(val cause: String) : Failure()
    }
}

class LivestreamQuestionDataSource internal constructor(
    private val controller: LivestreamWebSocketController,
) : ChannelListener {
    private val questions = latestEventFlow<List<LivestreamQuestion>>()
    private val newQuestions = latestEventFlow<LivestreamQuestion>()
    private val highlight = latestEventFlow<LivestreamQuestionHighlightEvent>()

    val initialQuestionsFlow: Flow<List<LivestreamQuestion>> = questions
    val newQuestionFlow: Flow<LivestreamQuestion> = newQuestions
    val questionHighlightEventFlow: Flow<LivestreamQuestionHighlightEvent> = highlight

    init {
        controller.addListener(this)
    }

    /**
     * Sends a "question_answer" message with id, answer and email, passing email as given, null
     * included, and maps the four reply kinds one to one.
     */
    suspend fun questionInteract(id: String, answer: String, email: String?): LivestreamQuestionInteractResult =
        when (val reply = controller.send("question_answer", jsonOf("id" to id, "answer" to answer, "email" to email))) {
            is ChannelReply.Ok -> LivestreamQuestionInteractResult.Success
            is ChannelReply.Error -> LivestreamQuestionInteractResult.Failure.UnknownError(reply.cause)
            ChannelReply.TimeOut -> LivestreamQuestionInteractResult.Failure.TimeOut
            ChannelReply.NoConnection -> LivestreamQuestionInteractResult.Failure.NoConnection
        }

    override fun onState(state: JsonObject) {
        questions.tryEmit(state.objects("questions").map { it.toQuestion() })
        highlight.tryEmit(
            LivestreamQuestionHighlightEvent.ResetEvent(
                state.entities("highlighted").firstOrNull { it is LivestreamEntity.QuestionEntity }
            )
        )
    }

    override fun onEvent(type: String, payload: JsonObject) {
        when (type) {
            "entity_created" -> if (payload.str("entity_type") == "question") {
                val question = payload.obj("entity")?.toQuestion() ?: return
                // Appends to the list held in the replay cache, starting from an empty list if
                // none was emitted; the list is updated before the single question is emitted.
                questions.tryEmit(questions.replayCache.firstOrNull().orEmpty() + question)
                newQuestions.tryEmit(question)
            }
            "highlight_entity", "unhighlight_entity" -> {
                // A payload with no question entity returns without emitting; with several, only
                // the first is used.
                val entity = payload.entities().firstOrNull { it is LivestreamEntity.QuestionEntity } ?: return
                highlight.tryEmit(
                    if (type == "highlight_entity") {
                        LivestreamQuestionHighlightEvent.SingleEvent.Highlighted(entity)
                    } else {
                        LivestreamQuestionHighlightEvent.SingleEvent.UnHighlighted(entity)
                    }
                )
            }
        }
    }

    private fun JsonObject.toQuestion() = LivestreamQuestion(
        id = str("id").orEmpty(),
        prompt = str("prompt").orEmpty(),
        isEmailRequired = str("collect_email") == "required",
        termsAndConditions = str("terms_and_conditions_url"),
    )
}
