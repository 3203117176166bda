/*
 * Turns a livestream replay's action stream into question pin and reset events, and submits
 * answers to those questions. observeEvents first loads the livestream's questions into a shared
 * list, then maps each replay event: highlight and unhighlight actions on a loaded question become
 * Pinned or Reset, and a reset event replays earlier actions to decide whether a question is still
 * pinned. sendQuestionAnswer searches that same list, so it finds questions only after
 * observeEvents has loaded them. Successful answers are recorded in the data store, which later
 * highlight mapping consults.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.question.data

import com.zendevia.common.Interaction
import com.zendevia.player.common.widget.question.data.datastore.QuestionAnsweredDataStore
import com.zendevia.player.common.widget.question.data.model.QuestionInteractionResult
import com.zendevia.player.common.widget.question.data.service.QuestionInteractionService
import com.zendevia.player.common.widget.question.domain.QuestionEventsRepository
import com.zendevia.player.common.widget.question.domain.SendQuestionAnswerResult
import com.zendevia.player.common.widget.question.domain.model.QuestionEvent
import com.zendevia.player.pager.livestreamplayer.internal.details.domain.LivestreamDetailsRepository
import com.zendevia.player.pager.livestreamplayer.internal.details.domain.model.LivestreamDetailResult
import com.zendevia.player.pager.livestreamplayer.internal.log.LivestreamLogger
import com.zendevia.player.pager.livestreamplayer.internal.replay.data.actions.LivestreamReplayAction
import com.zendevia.player.pager.livestreamplayer.internal.replay.domain.ReplayEvent
import com.zendevia.player.pager.livestreamplayer.internal.replay.domain.actions.LivestreamReplayActionsRepository

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.mapNotNull

internal class QuestionEventsRepositoryReplayImpl(
    private val streamableId: String,
    private val livestreamDetailsRepository: LivestreamDetailsRepository,
    private val actionsRepository: LivestreamReplayActionsRepository,
    private val interactionService: QuestionInteractionService,
    private val dataStore: QuestionAnsweredDataStore,
    private val logger: LivestreamLogger
) : QuestionEventsRepository {

    /**
     * Written only by loadQuestions and left empty if the detail fetch fails, in which case no
     * action matches and every answer returns "Question not found".
     */
    private var questions: List<Interaction.Question> = emptyList()

    /**
     * A failure is logged but not rethrown, so the caller continues with the previous list.
     */
    private suspend fun loadQuestions(): Unit = withContext(Dispatchers.IO) {
        when(val result = livestreamDetailsRepository.getLivestreamDetail()) {
            is LivestreamDetailResult.Failed -> logger.e("Error fetching livestream detail", throwable = result.throwable)
            is LivestreamDetailResult.Success -> questions = result.livestreamDetail.interactions.mapNotNull {
                it as? Interaction.Question
            }
        }
    }

    /**
     * A new event maps its single action, while a reset event is resolved from all previous
     * actions, falling back to Reset(null) so any pin is cleared when no question ends pinned.
     */
    private fun ReplayEvent<out LivestreamReplayAction>.toQuestionEvent(): QuestionEvent? {
        return when(this) {
            is ReplayEvent.NewEvent -> mapToQuestionEvent(this.data)
            is ReplayEvent.ResetEvent -> this.previousData.toLaunchedQuestionEvent() ?: QuestionEvent.Reset(null)
        }
    }

    private fun mapToQuestionEvent(livestreamReplayAction: LivestreamReplayAction): QuestionEvent? {
        return when(livestreamReplayAction) {
            is LivestreamReplayAction.HighlightEntity -> {
                // Highlights of entities that are not loaded questions map to null and are dropped
                // by the callers' mapNotNull.
                questions.firstOrNull { question ->
                    question.id == livestreamReplayAction.entity.id
                }?.let { question ->
                    if (dataStore.isQuestionAnswered(question.id)) {
                        // An already answered question is not pinned again and is cleared instead.
                        QuestionEvent.Reset(null)
                    } else {
                        QuestionEvent.Question.Pinned(question)
                    }
                }
            }
            is LivestreamReplayAction.UnhighlightEntity -> {
                // Emits a Reset whenever the entity is any loaded question, without checking that
                // it is the one currently pinned.
                questions.firstOrNull { question ->
                    question.id == livestreamReplayAction.entity.id
                }?.let {
                    QuestionEvent.Reset(null)
                }
            }
            else -> null
        }
    }

    // The question is still pinned only if the last question-related action pinned it.
    private fun List<LivestreamReplayAction>.toLaunchedQuestionEvent(): QuestionEvent.Question.Pinned? {
        // Example: actions [highlight A, unhighlight A, highlight B] map to [Pinned A, Reset,
        // Pinned B], so Pinned B is returned. If the list ended with unhighlight B, the last event
        // would be Reset and the result null. Non-question actions map to null and are skipped.
        return this
            .mapNotNull { action -> mapToQuestionEvent(action) }
            .lastOrNull() as? QuestionEvent.Question.Pinned
    }

    override suspend fun observeEvents(): Flow<QuestionEvent> {
        // Awaited before the flow is built, so the list is filled before any action is mapped.
        loadQuestions()

        return actionsRepository.actionsFlow.mapNotNull { event -> event.toQuestionEvent() }
    }

    override suspend fun sendQuestionAnswer(id: String, answer: String, email: String?): SendQuestionAnswerResult {
        return withContext(Dispatchers.IO) {
            val question = questions.find { question -> question.id == id }

            if (question == null) {
                SendQuestionAnswerResult.Failed("Question not found")
            } else {
                // A failure without a throwable message is reported as "Unknown error".
                when (val result = interactionService.submitInteraction(question, answer, email)) {
                    QuestionInteractionResult.AlreadyAnswered -> SendQuestionAnswerResult.AlreadyAnswered
                    is QuestionInteractionResult.Failed -> SendQuestionAnswerResult.Failed(
                        result.throwable?.message ?: "Unknown error"
                    )
                    is QuestionInteractionResult.Success -> {
                        // Recording the id makes later highlights of this question map to Reset
                        // rather than Pinned.
                        dataStore.storeQuestionAnswered(id)
                        SendQuestionAnswerResult.Success
                    }
                }
            }
        }
    }
}
