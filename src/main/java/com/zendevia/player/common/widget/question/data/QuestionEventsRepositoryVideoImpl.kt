/*
 * Supplies question events for one video. observeEvents finds the video's feed element, caches its
 * first Question interaction, and publishes either a pinned question or an empty reset, depending
 * on whether the data store marks that question answered. sendQuestionAnswer depends on that
 * cached question, so it fails until observeEvents has run. A successful submission records the
 * id, so a later observeEvents call emits an empty reset for it.
 */
package com.zendevia.player.common.widget.question.data

import com.zendevia.common.Interaction
import com.zendevia.common.feed.Video
import com.zendevia.player.common.PlayerFeedElementRepository
import com.zendevia.player.common.widget.question.data.datastore.QuestionAnsweredDataStore
import com.zendevia.player.common.widget.question.data.model.QuestionInteractionResult
import com.zendevia.player.common.widget.question.data.service.QuestionInteractionService
import com.zendevia.player.common.widget.question.domain.QuestionEventsRepository
import com.zendevia.player.common.widget.question.domain.SendQuestionAnswerResult
import com.zendevia.player.common.widget.question.domain.model.QuestionEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.withContext

internal class QuestionEventsRepositoryVideoImpl(
    private val videoId: String,
    private val playerFeedElementRepository: PlayerFeedElementRepository,
    private val interactionService: QuestionInteractionService,
    private val dataStore: QuestionAnsweredDataStore,
) : QuestionEventsRepository {

    /**
     * Starts as null, and the filterNotNull on every returned flow keeps that initial null from
     * reaching collectors.
     */
    private val questionEvents = MutableStateFlow<QuestionEvent?>(null)
    private var question: Interaction.Question? = null

    override suspend fun observeEvents(): Flow<QuestionEvent> = withContext(Dispatchers.IO) {
        val feedElement = playerFeedElementRepository.getFeedElementById(videoId)

        // An unknown videoId throws IllegalArgumentException instead of emitting a reset.
        require(feedElement != null) { "FeedElement not found" }
        // Stays null when the element is not a Video, or when it has no Question interaction.
        question =
            (feedElement as? Video)?.interactions?.filterIsInstance<Interaction.Question>()
                ?.firstOrNull()

        // A local copy lets the mutable property be smart-cast to non-null below.
        val question = question
        if (question == null) {
            questionEvents.value = QuestionEvent.Reset(null)
            return@withContext questionEvents.filterNotNull()
        }

        if (dataStore.isQuestionAnswered(question.id)) {
            questionEvents.value = QuestionEvent.Reset(null)
            return@withContext questionEvents.filterNotNull()
        }

        val reset = QuestionEvent.Question.Pinned(question)
        questionEvents.value = QuestionEvent.Reset(reset)
        return@withContext questionEvents.filterNotNull()
    }

    override suspend fun sendQuestionAnswer(
        id: String,
        answer: String,
        email: String?,
    ): SendQuestionAnswerResult = withContext(Dispatchers.IO) {
        // Null until observeEvents has found a question for this video.
        val question = question ?: return@withContext SendQuestionAnswerResult.Failed("Question not found")

        if (question.id != id) {
            return@withContext SendQuestionAnswerResult.Failed("Question id mismatch")
        }

        val result = interactionService.submitInteraction(
            question = question,
            value = answer,
            email = email
        )
        when (result) {
            is QuestionInteractionResult.Success -> {
                // Only a Success is recorded; an AlreadyAnswered result leaves the data store
                // unchanged.
                dataStore.storeQuestionAnswered(id)
                SendQuestionAnswerResult.Success
            }

            QuestionInteractionResult.AlreadyAnswered -> {
                SendQuestionAnswerResult.AlreadyAnswered
            }

            is QuestionInteractionResult.Failed -> {
                // A failure with no throwable, or with a null message, reports "Unknown error".
                SendQuestionAnswerResult.Failed(result.throwable?.message ?: "Unknown error")
            }
        }
    }
}
