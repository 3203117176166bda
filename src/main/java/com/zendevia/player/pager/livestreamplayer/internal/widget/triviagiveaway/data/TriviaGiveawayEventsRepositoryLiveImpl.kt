/*
 * Turns livestream trivia-giveaway data into UI-facing giveaway events and submits viewer answers.
 * Giveaway definitions arrive as an initial list and then one at a time; they are merged into a
 * single stream and gathered into a set kept by id. Each highlight event is resolved against that
 * set by id and mapped to a Launched, Answered, RevealAnswered, Wined, Ended or Reset event. The
 * answered data store decides between Launched and Answered, and a successful or already-answered
 * submission writes to it, so later events for that giveaway come out as Answered.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.triviagiveaway.data

import com.zendevia.channelconn.LivestreamEntity
import com.zendevia.channelconn.triviagiveaway.LivestreamTriviaGiveaway
import com.zendevia.channelconn.triviagiveaway.LivestreamTriviaGiveawayDataSource
import com.zendevia.channelconn.triviagiveaway.LivestreamTriviaGiveawayHighlightEvent
import com.zendevia.common.Interaction
import com.zendevia.player.common.widget.triviagiveaway.data.datastore.TriviaGiveawayAnsweredDataStore
import com.zendevia.player.common.widget.triviagiveaway.data.model.TriviaGiveawayInteractionResult
import com.zendevia.player.common.widget.triviagiveaway.data.service.TriviaGiveawayInteractionService
import com.zendevia.player.common.widget.triviagiveaway.domain.SendTriviaGiveawayAnswerResult
import com.zendevia.player.common.widget.triviagiveaway.domain.TriviaGiveawayEventsRepository
import com.zendevia.player.common.widget.triviagiveaway.domain.model.TriviaGiveawayEvent
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.merge

/**
 * Holds mutable state in the giveaways set, which is filled while an observeEvents flow is being
 * collected.
 */
internal class TriviaGiveawayEventsRepositoryLiveImpl(
    private val livestreamGiveawayDataSource: LivestreamTriviaGiveawayDataSource,
    private val interactionService: TriviaGiveawayInteractionService,
    private val dataStore: TriviaGiveawayAnsweredDataStore,
) : TriviaGiveawayEventsRepository {

    /**
     * Holds at most one entry per id, because observeEvents removes an old entry before adding a
     * newer one with the same id.
     */
    private val giveaways = mutableSetOf<LivestreamTriviaGiveaway>()
    /**
     * Both sources emit lists, so each new single giveaway is wrapped as a one-item list and can
     * be handled like an initial batch.
     */
    private val giveawaysFlow = merge(
        livestreamGiveawayDataSource.initialTriviaGiveawaysFlow,
        livestreamGiveawayDataSource.newTriviaGiveawayFlow.map { listOf(it) }
    )

    /**
     * Returns null for any highlight event subtype not listed here, and observeEvents filters out
     * those nulls.
     */
    private fun toGiveawayEvent(
        event: LivestreamTriviaGiveawayHighlightEvent,
        giveaways: List<LivestreamTriviaGiveaway>,
    ): TriviaGiveawayEvent? {
        return when (event) {
            is LivestreamTriviaGiveawayHighlightEvent.SingleEvent.Launched -> toGiveawayLaunchEvent(
                event,
                giveaways
            )
            is LivestreamTriviaGiveawayHighlightEvent.SingleEvent.Ended -> toGiveawayEndedEvent(
                event,
                giveaways
            )
            is LivestreamTriviaGiveawayHighlightEvent.SingleEvent.RevealAnswer -> toGiveawayRevealAnswerEvent(
                event,
                giveaways
            )
            is LivestreamTriviaGiveawayHighlightEvent.SingleEvent.Wined -> toGiveawayWinedEvent(
                event,
                giveaways
            )
            is LivestreamTriviaGiveawayHighlightEvent.ResetEvent -> toGiveawayResetEvent(
                event,
                giveaways
            )
            else -> null
        }
    }

    /**
     * If no known giveaway matches the event's entity, this returns Reset(null) rather than null,
     * so the event is still emitted.
     */
    private fun toGiveawayLaunchEvent(
        event: LivestreamTriviaGiveawayHighlightEvent.SingleEvent.Launched,
        giveaways: List<LivestreamTriviaGiveaway>,
    ): TriviaGiveawayEvent {
        return when (val triviaGiveaway = event.giveawayEntity.toTriviaGiveaway(giveaways)) {
            null -> TriviaGiveawayEvent.Reset(null)
            else -> {
                // An id already in the answered store yields Answered instead of Launched, so a
                // giveaway the viewer has answered is not offered again.
                if (dataStore.isGiveawayAnswered(triviaGiveaway.id)) {
                    TriviaGiveawayEvent.TriviaGiveaway.Answered(triviaGiveaway)
                } else {
                    TriviaGiveawayEvent.TriviaGiveaway.Launched(triviaGiveaway)
                }
            }
        }
    }

    private fun toGiveawayRevealAnswerEvent(
        event: LivestreamTriviaGiveawayHighlightEvent.SingleEvent.RevealAnswer,
        giveaways: List<LivestreamTriviaGiveaway>,
    ): TriviaGiveawayEvent {
        return when (val triviaGiveaway = event.giveawayEntity.toTriviaGiveaway(giveaways)) {
            null -> TriviaGiveawayEvent.Reset(null)
            else -> {
                // The revealed flag is set to true here whatever entity type the event carries;
                // toTriviaGiveaway sets it only for a reveal-answer entity.
                TriviaGiveawayEvent.TriviaGiveaway.RevealAnswered(triviaGiveaway.copy(isRevealedAnswer = true))
            }
        }
    }

    private fun toGiveawayWinedEvent(
        event: LivestreamTriviaGiveawayHighlightEvent.SingleEvent.Wined,
        giveaways: List<LivestreamTriviaGiveaway>,
    ): TriviaGiveawayEvent {
        return when (val triviaGiveaway = event.giveawayEntity.toTriviaGiveaway(giveaways)) {
            null -> TriviaGiveawayEvent.Reset(null)
            else -> {
                TriviaGiveawayEvent.TriviaGiveaway.Wined(triviaGiveaway)
            }
        }
    }

    /**
     * Unlike launch, reveal and win, an unmatched giveaway here gives null, so the Ended event is
     * dropped rather than turned into a Reset.
     */
    private fun toGiveawayEndedEvent(
        event: LivestreamTriviaGiveawayHighlightEvent.SingleEvent.Ended,
        giveaways: List<LivestreamTriviaGiveaway>,
    ): TriviaGiveawayEvent.TriviaGiveaway.Ended? {
        return when (val triviaGiveaway = event.giveawayEntity.toTriviaGiveaway(giveaways)) {
            null -> null
            else -> {
                TriviaGiveawayEvent.TriviaGiveaway.Ended(triviaGiveaway)
            }
        }
    }

    /**
     * Returns null when the event has no entity or its id matches no known giveaway.
     */
    private fun toGiveawayResetEvent(
        event: LivestreamTriviaGiveawayHighlightEvent.ResetEvent,
        giveaways: List<LivestreamTriviaGiveaway>,
    ): TriviaGiveawayEvent? {
        return when (val giveaway = event.giveawayEntity) {
            null -> null
            else -> {
                when (val triviaGiveaway = giveaway.toTriviaGiveaway(giveaways)) {
                    null -> return null
                    else -> {
                        // Only a full giveaway entity produces a Reset wrapper; question and
                        // reveal-answer entities return plain giveaway events.
                        when (event.giveawayEntity) {
                            is LivestreamEntity.TriviaGiveawayEntity -> {
                                val giveawayEvent = when {
                                    // Winners come from the entity itself, so a null or empty list
                                    // means no winners yet. For example, winners ["a"] gives
                                    // Wined, and an empty list gives Answered or Launched
                                    // depending on the answered store.
                                    triviaGiveaway.winners.isNullOrEmpty() -> {
                                        if (dataStore.isGiveawayAnswered(triviaGiveaway.id)) {
                                            TriviaGiveawayEvent.TriviaGiveaway.Answered(
                                                triviaGiveaway
                                            )
                                        } else {
                                            TriviaGiveawayEvent.TriviaGiveaway.Launched(
                                                triviaGiveaway
                                            )
                                        }
                                    }
                                    else -> {
                                        TriviaGiveawayEvent.TriviaGiveaway.Wined(triviaGiveaway)
                                    }
                                }
                                TriviaGiveawayEvent.Reset(giveawayEvent)
                            }
                            is LivestreamEntity.TriviaGiveawayQuestionEntity -> {
                                if (dataStore.isGiveawayAnswered(triviaGiveaway.id)) {
                                    TriviaGiveawayEvent.TriviaGiveaway.Answered(triviaGiveaway)
                                } else {
                                    TriviaGiveawayEvent.TriviaGiveaway.Launched(triviaGiveaway)
                                }
                            }
                            is LivestreamEntity.TriviaGiveawayRevealAnswerEntity -> {
                                TriviaGiveawayEvent.TriviaGiveaway.RevealAnswered(
                                    triviaGiveaway
                                )
                            }
                            else -> {
                                null
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Matches on the entity's id only. Winners are taken only from a full giveaway entity;
     * question and reveal-answer entities pass an empty winners list. Any other entity type, or an
     * id not in the list, gives null.
     */
    private fun LivestreamEntity.toTriviaGiveaway(giveaways: List<LivestreamTriviaGiveaway>): Interaction.TriviaGiveaway? {
        return when (this) {
            is LivestreamEntity.TriviaGiveawayQuestionEntity -> {
                val sourceEntity = giveaways.find { it.id == this.id } ?: return null
                sourceEntity.toLivestreamTriviaGiveaway(emptyList())
            }
            is LivestreamEntity.TriviaGiveawayRevealAnswerEntity -> {
                val sourceEntity = giveaways.find { it.id == this.id } ?: return null
                sourceEntity.toLivestreamTriviaGiveaway(emptyList(), true)
            }
            is LivestreamEntity.TriviaGiveawayEntity -> {
                val sourceEntity = giveaways.find { it.id == this.id } ?: return null
                sourceEntity.toLivestreamTriviaGiveaway(this.winners)
            }
            else -> {
                null
            }
        }
    }

    /**
     * combine waits until both flows have emitted. After that it reruns the block with the latest
     * value of each whenever either one emits. A newly arriving giveaway therefore makes the most
     * recent highlight event be resolved again against the larger set.
     */
    override suspend fun observeEvents(): Flow<TriviaGiveawayEvent> {
        return combine(
            giveawaysFlow,
            livestreamGiveawayDataSource.triviaGiveawayHighlightEventFlow,
        ) { giveaways, event ->
            // Giveaways are accumulated so later events can be matched against every known giveaway
            this.giveaways.removeAll { old -> giveaways.any { it.id == old.id } }
            // Adding after removing by id means the newest copy of a giveaway replaces the older
            // one, even when the two objects are not equal.
            this.giveaways.addAll(giveaways)
            // The list is a snapshot, so the mapping does not read the set while a later emission
            // changes it.
            toGiveawayEvent(event, this.giveaways.toList())
        }.filterNotNull()
    }

    override suspend fun sendTriviaGiveawayAnswer(
        id: String,
        answers: List<TriviaGiveawayEventsRepository.SendAnswer>,
        email: String,
        name: String
    ): SendTriviaGiveawayAnswerResult {
        // The giveaway is recorded as answered after the submit call, unless the result is Failed.
        val result = interactionService.submitInteraction(id, answers, email, name)
        // AlreadyAnswered is stored as well as Success, so either outcome marks the giveaway
        // answered for later Launched/Answered choices.
        if (result !is TriviaGiveawayInteractionResult.Failure) dataStore.storeGiveawayAnswered(id)

        return when (result) {
            is TriviaGiveawayInteractionResult.Success -> SendTriviaGiveawayAnswerResult.Success
            is TriviaGiveawayInteractionResult.AlreadyAnswered -> SendTriviaGiveawayAnswerResult.AlreadyAnswered
            is TriviaGiveawayInteractionResult.Failure -> SendTriviaGiveawayAnswerResult.Failed(result.throwable?.message ?: "Unknown error")
        }
    }

    companion object {
        /**
         * Maps the data-source giveaway into the Interaction model. Winners and the revealed flag
         * are supplied by the caller instead of being read from the source.
         */
        private fun LivestreamTriviaGiveaway.toLivestreamTriviaGiveaway(
            winners: List<String>,
            isRevealAnswer: Boolean = false,
        ): Interaction.TriviaGiveaway {
            return Interaction.TriviaGiveaway(
                id = id,
                prompt = prompt,
                giveawayCelebrationEmoji = giveawayCelebrationEmoji,
                winners = winners,
                termsAndConditions = termsAndConditions,
                winnersCount = winnersCount,
                isRevealedAnswer = isRevealAnswer,
                questions = questions.map { question ->
                    Interaction.TriviaGiveaway.TriviaGiveawayQuestion(
                        id = question.id,
                        prompt = question.prompt ?: "",
                        options = question.options.map { option ->
                            Interaction.TriviaGiveaway.TriviaGiveawayQuestionOption(
                                text = option.text,
                                confetti = option.confetti,
                                isCorrect = option.isCorrect
                            )
                        }
                    )
                }
            )
        }
    }
}
