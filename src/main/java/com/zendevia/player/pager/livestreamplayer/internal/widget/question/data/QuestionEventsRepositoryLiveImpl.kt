/*
 * Turns the livestream question feed and its highlight events into QuestionEvent values for the
 * player, and sends answers back to the data source. observeEvents merges the first question list
 * and each new question into one stream of lists, then pairs it with the highlight events. Each
 * time either side emits, the latest list is folded into the repository's question set, and the
 * highlight event is resolved against that set. A successful answer is recorded in the answered
 * data store, and the pin and reset mapping reads that store to hide answered questions.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.question.data

import com.zendevia.channelconn.LivestreamEntity
import com.zendevia.channelconn.question.LivestreamQuestion
import com.zendevia.channelconn.question.LivestreamQuestionDataSource
import com.zendevia.channelconn.question.LivestreamQuestionHighlightEvent
import com.zendevia.channelconn.question.LivestreamQuestionInteractResult
import com.zendevia.common.Interaction
import com.zendevia.player.common.widget.question.data.datastore.QuestionAnsweredDataStore
import com.zendevia.player.common.widget.question.domain.QuestionEventsRepository
import com.zendevia.player.common.widget.question.domain.SendQuestionAnswerResult
import com.zendevia.player.common.widget.question.domain.model.QuestionEvent
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.merge

internal class QuestionEventsRepositoryLiveImpl(
    private val livestreamQuestionDataSource: LivestreamQuestionDataSource,
    private val dataStore: QuestionAnsweredDataStore,
) : QuestionEventsRepository {

    /**
     * Shared by every collector of observeEvents and changed inside the combine block, so it grows
     * across emissions and is never cleared.
     */
    private val questions = mutableSetOf<LivestreamQuestion>()
    /**
     * A single new question is wrapped as a one-item list so both sources have the same shape;
     * combine waits until this stream and the highlight stream have each emitted once.
     */
    private val questionsFlow = merge(
        livestreamQuestionDataSource.initialQuestionsFlow,
        livestreamQuestionDataSource.newQuestionFlow.map { listOf(it) }
    )

    override suspend fun observeEvents(): Flow<QuestionEvent> {
        // Every question seen so far is kept so highlight events can be resolved against it
        return questionsFlow.combine(livestreamQuestionDataSource.questionHighlightEventFlow) { questions, event ->
            this.questions.removeAll { old -> questions.any { it.id == old.id } }
            this.questions.addAll(questions)
            // Because combine reuses the latest event, a newly arrived question re-resolves the
            // last highlight; null results, such as an unpin of an unknown question, are dropped
            // by filterNotNull.
            event.toQuestionEvent(this.questions.toList())
        }.filterNotNull()
    }

    override suspend fun sendQuestionAnswer(
        id: String,
        answer: String,
        email: String?
    ): SendQuestionAnswerResult {
        return when (val result = livestreamQuestionDataSource.questionInteract(id, answer, email)) {
            LivestreamQuestionInteractResult.Success -> {
                // Recording the id makes later Highlighted and Reset events treat this question as
                // answered.
                dataStore.storeQuestionAnswered(id)
                SendQuestionAnswerResult.Success
            }

            is LivestreamQuestionInteractResult.Failure.UnknownError -> {
                // Only this exact cause text maps to AlreadyAnswered; any other text is passed
                // through in Failed.
                if (result.cause == "Already responded") {
                    SendQuestionAnswerResult.AlreadyAnswered
                } else {
                    SendQuestionAnswerResult.Failed(result.cause)
                }
            }

            LivestreamQuestionInteractResult.Failure.TimeOut -> {
                SendQuestionAnswerResult.Failed("Time out")
            }
            LivestreamQuestionInteractResult.Failure.NoConnection -> {
                SendQuestionAnswerResult.Failed("No connection")
            }
        }
    }

    private fun LivestreamQuestionHighlightEvent.toQuestionEvent(
        questions: List<LivestreamQuestion>
    ): QuestionEvent? {
        return when (this) {
            is LivestreamQuestionHighlightEvent.SingleEvent.Highlighted -> {
                this.toQuestionPinnedEvent(questions)
            }

            is LivestreamQuestionHighlightEvent.SingleEvent.UnHighlighted -> {
                this.toQuestionUnPinnedEvent(questions)
            }

            is LivestreamQuestionHighlightEvent.ResetEvent -> {
                this.toQuestionResetEvent(questions)
            }
        }
    }

    /**
     * An unknown or already answered question yields Reset(null), which clears the pin instead of
     * emitting nothing.
     */
    private fun LivestreamQuestionHighlightEvent.SingleEvent.Highlighted.toQuestionPinnedEvent(
        questions: List<LivestreamQuestion>
    ): QuestionEvent {
        val question = questionEntity.toQuestion(questions) ?: return QuestionEvent.Reset(null)
        if (dataStore.isQuestionAnswered(question.id)) return QuestionEvent.Reset(null)
        return QuestionEvent.Question.Pinned(question)
    }

    private fun LivestreamQuestionHighlightEvent.SingleEvent.UnHighlighted.toQuestionUnPinnedEvent(
        questions: List<LivestreamQuestion>
    ): QuestionEvent.Question.UnPinned? {
        val question = questionEntity.toQuestion(questions) ?: return null
        return QuestionEvent.Question.UnPinned(question)
    }

    /**
     * The pinned question is kept only if the entity exists, is unanswered and is found in the
     * list; otherwise Reset carries null.
     */
    private fun LivestreamQuestionHighlightEvent.ResetEvent.toQuestionResetEvent(
        questions: List<LivestreamQuestion>
    ): QuestionEvent.Reset {
        return QuestionEvent.Reset(
            highlightedQuestionEntity?.takeIf { !dataStore.isQuestionAnswered(it.id) }
                ?.toQuestion(questions)?.let { QuestionEvent.Question.Pinned(it) }
        )
    }

    /**
     * A null entity, an entity that is not a QuestionEntity, or an id missing from the list all
     * give null.
     */
    private fun LivestreamEntity?.toQuestion(questions: List<LivestreamQuestion>): Interaction.Question? {
        return (this as? LivestreamEntity.QuestionEntity)?.let { questionEntity ->
            questions.find { question -> question.id == questionEntity.id }?.toLivestreamQuestion()
        }
    }

    internal companion object {
        private fun LivestreamQuestion.toLivestreamQuestion(): Interaction.Question {
            return Interaction.Question(
                id,
                prompt,
                isEmailRequired,
                termsAndConditions
            )
        }
    }
}
