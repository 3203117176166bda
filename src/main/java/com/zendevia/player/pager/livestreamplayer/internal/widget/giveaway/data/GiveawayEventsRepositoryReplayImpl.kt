/*
 * Turns replay actions into giveaway events for a replayed livestream. observeEvents first fills
 * the shared giveaways list from the livestream detail, then maps each replay event from the
 * actions flow and drops those that map to null. A highlight of a known giveaway becomes a Pinned
 * event, and an unhighlight of one becomes a Reset. On a reset event, the last giveaway pinned
 * among the earlier actions is pinned again. Sending an answer is not supported here and throws.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.giveaway.data

import com.zendevia.common.Interaction
import com.zendevia.player.common.widget.giveaway.domain.GiveawayEventsRepository
import com.zendevia.player.common.widget.giveaway.domain.SendGiveawayAnswerResult
import com.zendevia.player.common.widget.giveaway.domain.model.GiveawayEvent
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

internal open class GiveawayEventsRepositoryReplayImpl(
    private val streamableId: String,
    private val livestreamDetailsRepository: LivestreamDetailsRepository,
    private val replayActionsRepository: LivestreamReplayActionsRepository,
    private val logger: LivestreamLogger,
) : GiveawayEventsRepository {

    /**
     * Stays empty if the detail fetch fails, so no highlight matches and every action maps to
     * null.
     */
    private var giveaways: List<Interaction.Giveaway> = emptyList()

    override suspend fun observeEvents(): Flow<GiveawayEvent> {
        // This must run before mapping starts, because the lookups below search this list by
        // entity id.
        loadGiveaways()
        return replayActionsRepository.actionsFlow.mapNotNull {
            it.toGiveawayEvent()
        }
    }

    /**
     * error throws IllegalStateException, so every call fails.
     */
    override suspend fun sendGiveawayAnswer(
        id: String,
        email: String,
        name: String
    ): SendGiveawayAnswerResult = error("Cannot interact with giveaway on replay!")

    private suspend fun loadGiveaways() {
        withContext(Dispatchers.IO) {
            // A Failed result is only logged, and the list keeps its previous contents.
            when (val result = livestreamDetailsRepository.getLivestreamDetail()) {
                is LivestreamDetailResult.Failed -> logger.e("Error fetching livestream detail", throwable = result.throwable)
                is LivestreamDetailResult.Success -> {
                    giveaways = result.livestreamDetail.interactions.filterIsInstance<Interaction.Giveaway>()
                }
            }
        }
    }

    internal open fun ReplayEvent<LivestreamReplayAction>.toGiveawayEvent(): GiveawayEvent? {
        // A reset with no pinned giveaway among the earlier actions falls back to Reset(null),
        // which clears the display.
        return when (this) {
            is ReplayEvent.NewEvent -> data.mapToGiveawayEvent()
            is ReplayEvent.ResetEvent -> previousData.toLaunchedGiveawayEvent() ?: GiveawayEvent.Reset(null)
        }
    }

    internal fun LivestreamReplayAction.mapToGiveawayEvent(): GiveawayEvent? {
        return when (this) {

            is LivestreamReplayAction.HighlightEntity -> {
                giveaways.find { it.id == entity.id }?.let {
                    GiveawayEvent.Giveaway.Pinned(it.copy())
                }
            }

            is LivestreamReplayAction.UnhighlightEntity -> {
                // only unhighlight this giveaway if it exists
                if (giveaways.any { it.id == entity.id }) GiveawayEvent.Reset(null)
                else null
            }

            else -> null
        }
    }

    /**
     * Only the last mapped result counts: the sequence [Highlight A, Unhighlight A, Highlight B]
     * gives [Pinned A, Reset, Pinned B], so the result is Pinned B. If the sequence ends with
     * Unhighlight A, the last result is Reset, the cast fails and the result is null.
     */
    internal fun List<LivestreamReplayAction>.toLaunchedGiveawayEvent(): GiveawayEvent.Giveaway.Pinned? =
        mapNotNull { it.mapToGiveawayEvent() }.lastOrNull() as? GiveawayEvent.Giveaway.Pinned
}
