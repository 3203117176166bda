/*
 * Supplies trivia giveaway events for a livestream replay by turning replayed highlight actions
 * into giveaway states. observeEvents first loads the stream's trivia giveaways from the details
 * repository into giveaways. It then maps the replay actions flow through toGiveawayEvent, which
 * needs that list to recognise giveaway entities. Reset events rebuild the last launched giveaway
 * state from the actions that came before them. Answers cannot be sent during a replay.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.triviagiveaway.data

import androidx.annotation.VisibleForTesting
import com.zendevia.channelconn.LivestreamEntity
import com.zendevia.common.Interaction
import com.zendevia.player.common.widget.triviagiveaway.domain.SendTriviaGiveawayAnswerResult
import com.zendevia.player.common.widget.triviagiveaway.domain.TriviaGiveawayEventsRepository
import com.zendevia.player.common.widget.triviagiveaway.domain.model.TriviaGiveawayEvent
import com.zendevia.player.pager.livestreamplayer.internal.details.domain.LivestreamDetailsRepository
import com.zendevia.player.pager.livestreamplayer.internal.details.domain.model.LivestreamDetailResult
import com.zendevia.player.pager.livestreamplayer.internal.log.LivestreamLogger
import com.zendevia.player.pager.livestreamplayer.internal.replay.data.actions.LivestreamReplayAction
import com.zendevia.player.pager.livestreamplayer.internal.replay.domain.ReplayEvent
import com.zendevia.player.pager.livestreamplayer.internal.replay.domain.actions.LivestreamReplayActionsRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.mapNotNull

internal open class TriviaGiveawayEventsRepositoryReplayImpl(
    private val streamableId: String,
    private val livestreamDetailsRepository: LivestreamDetailsRepository,
    private val replayActionsRepository: LivestreamReplayActionsRepository,
    private val logger: LivestreamLogger,
) : TriviaGiveawayEventsRepository {

    /**
     * Giveaways that replayed entities are matched against by id. The list stays empty until
     * loadGiveaways succeeds, and until then no highlight or unhighlight maps to an event.
     */
    @VisibleForTesting // visible for test
    internal var giveaways: List<Interaction.TriviaGiveaway> = emptyList()

    override suspend fun observeEvents(): Flow<TriviaGiveawayEvent> {
        // Must run before the flow is returned, because mapping reads giveaways and an empty list
        // drops every new event.
        loadGiveaways()
        return replayActionsRepository.actionsFlow.mapNotNull { event ->
            event.toGiveawayEvent()
        }
    }

    override suspend fun sendTriviaGiveawayAnswer(
        id: String,
        answers: List<TriviaGiveawayEventsRepository.SendAnswer>,
        email: String,
        name: String
    ): SendTriviaGiveawayAnswerResult {
        // error() always throws IllegalStateException, so every call here fails.
        error("Cannot interact with trivia giveaway on replay!")
    }

    private suspend fun loadGiveaways() {
        when (val result = livestreamDetailsRepository.getLivestreamDetail()) {
            is LivestreamDetailResult.Failed -> {
                // On failure, giveaways keeps its previous value; the error is only logged and
                // observeEvents still returns the flow.
                logger.e("Error fetching livestream detail", throwable = result.throwable)
            }
            is LivestreamDetailResult.Success -> {
                giveaways = result.livestreamDetail.interactions.filterIsInstance<Interaction.TriviaGiveaway>()
            }
        }
    }

    @VisibleForTesting // visible for test
    internal open fun ReplayEvent<out LivestreamReplayAction>.toGiveawayEvent(): TriviaGiveawayEvent? {
        return when (this) {
            is ReplayEvent.NewEvent -> {
                data.mapToGiveawayEvent()
            }
            is ReplayEvent.ResetEvent -> {
                // A reset restores the last launched giveaway among the actions before it, or
                // clears the widget with Reset(null) when there is none.
                previousData.toLaunchedGiveawayEvent() ?: TriviaGiveawayEvent.Reset(null)
            }
        }
    }

    @VisibleForTesting // visible for test
    internal open fun LivestreamReplayAction.mapToGiveawayEvent(): TriviaGiveawayEvent? {
        return when (val action = this) {
            is LivestreamReplayAction.HighlightEntity -> {
                val giveaway = giveaways.firstOrNull { giveaway -> giveaway.id == action.entity.id }
                if (giveaway != null) {
                    // The entity type picks the state: a reveal-answer entity gives
                    // RevealAnswered, and a plain giveaway entity gives Wined with the entity's
                    // winners and isAnswered set to false.
                    when (val entity = action.entity) {
                        is LivestreamEntity.TriviaGiveawayRevealAnswerEntity -> TriviaGiveawayEvent.TriviaGiveaway
                            .RevealAnswered(giveaway = giveaway)
                        is LivestreamEntity.TriviaGiveawayEntity -> TriviaGiveawayEvent.TriviaGiveaway.Wined(
                            giveaway = giveaway.copy(winners = entity.winners, isAnswered = false)
                        )
                        else -> null
                    }
                } else {
                    null
                }
            }
            is LivestreamReplayAction.UnhighlightEntity -> {
                val giveaway = giveaways.firstOrNull { giveaway -> giveaway.id == action.entity.id }
                if (giveaway != null) {
                    // Unhighlighting a known giveaway clears it, while unknown ids are ignored.
                    TriviaGiveawayEvent.Reset(null)
                } else {
                    null
                }
            }
            else -> null
        }
    }

    @VisibleForTesting // visible for test
    internal open fun List<LivestreamReplayAction>.toLaunchedGiveawayEvent(): TriviaGiveawayEvent.TriviaGiveaway? {
        // Maps every previous action and keeps the last resulting event only when it is a launched
        // state. For example, a Wined for giveaway A followed by an unhighlight of A ends in
        // Reset, so this returns null.
        return mapNotNull { it.mapToGiveawayEvent() }
            .lastOrNull()
            .takeIf {
                it is TriviaGiveawayEvent.TriviaGiveaway.RevealAnswered ||
                    it is TriviaGiveawayEvent.TriviaGiveaway.Wined
            } as? TriviaGiveawayEvent.TriviaGiveaway
    }
}
