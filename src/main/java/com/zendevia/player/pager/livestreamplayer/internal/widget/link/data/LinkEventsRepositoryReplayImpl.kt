/*
 * Turns a livestream replay's action stream into link highlight events for the link widget.
 * observeEvents first fetches the livestream detail and caches its link interactions in a field.
 * It then maps each replay event: new actions become single or multiple highlight events matched
 * by id against that cache, and reset events are rebuilt into one Reset that carries the links
 * left highlighted. The cache must be filled before mapping starts, because with an empty cache
 * every lookup misses and no highlight events come out.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.link.data

import com.zendevia.channelconn.LivestreamEntity
import com.zendevia.common.Interaction
import com.zendevia.player.common.widget.link.domain.LinkEventsRepository
import com.zendevia.player.common.widget.link.domain.model.LinkEvent
import com.zendevia.player.pager.livestreamplayer.internal.details.domain.LivestreamDetailsRepository
import com.zendevia.player.pager.livestreamplayer.internal.details.domain.model.LivestreamDetailResult
import com.zendevia.player.pager.livestreamplayer.internal.log.LivestreamLogger
import com.zendevia.player.pager.livestreamplayer.internal.replay.data.actions.LivestreamReplayAction
import com.zendevia.player.pager.livestreamplayer.internal.replay.domain.ReplayEvent
import com.zendevia.player.pager.livestreamplayer.internal.replay.domain.actions.LivestreamReplayActionsRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.mapNotNull

internal class LinkEventsRepositoryReplayImpl(
    private val streamableId: String,
    private val livestreamDetailsRepository: LivestreamDetailsRepository,
    private val replayActionsRepository: LivestreamReplayActionsRepository,
    private val logger: LivestreamLogger
) : LinkEventsRepository {

    /**
     * Filled by loadLinks; stays empty if the detail fetch fails, and then only empty resets are
     * produced.
     */
    private var links: List<Interaction.Link> = listOf()

    override suspend fun observeEvents(): Flow<LinkEvent> {
        // Suspends until the detail fetch ends, so the cache is ready before the first replay
        // event is mapped.
        loadLinks()

        return replayActionsRepository
            .actionsFlow
            .mapNotNull(::toLinkEvent)
    }

    private suspend fun loadLinks() {
        val linksResult = livestreamDetailsRepository.getLivestreamDetail()
        // A failure is only logged, and any other result type leaves links unchanged.
        if (linksResult is LivestreamDetailResult.Failed) {
            logger.e("Error fetching livestream detail", throwable = linksResult.throwable)
        } else if (linksResult is LivestreamDetailResult.Success) {
            links = linksResult.livestreamDetail.interactions.filterIsInstance<Interaction.Link>()
        }
    }

    private fun toLinkEvent(replayEvent: ReplayEvent<LivestreamReplayAction>): LinkEvent? {
        return when (replayEvent) {
            is ReplayEvent.NewEvent -> {
                mapToLinkEvent(replayEvent.data)
            }
            is ReplayEvent.ResetEvent -> {
                toResetLinkEvent(replayEvent.previousData)
            }
        }

    }

    private fun mapToLinkEvent(action: LivestreamReplayAction): LinkEvent? {
        return when (action) {
            is LivestreamReplayAction.HighlightEntity -> {
                // An action whose id has no cached link gives null, which mapNotNull then drops.
                links.firstOrNull { it.id == action.entity.id }?.let {
                    LinkEvent.SingleLink.Highlighted(it.copy(id = action.entity.id))
                }
            }
            is LivestreamReplayAction.UnhighlightEntity -> {
                links.firstOrNull { it.id == action.entity.id }?.let {
                    LinkEvent.SingleLink.UnHighlighted(it.copy(id = action.entity.id))
                }
            }
            is LivestreamReplayAction.MultiHighlightEntity -> {
                // This local shadows the cached field; entities that are not link entities, or
                // that have no cached match, are skipped.
                val links = action.entities.mapNotNull { entity ->
                    toLink(entity)
                }
                // If no entity resolved, nothing is emitted rather than an empty multi-highlight.
                if (links.isNotEmpty()) {
                    LinkEvent.MultipleLink.Highlighted(links)
                } else {
                    null
                }
            }
            else -> null
        }
    }

    private fun toLink(entity: LivestreamEntity): Interaction.Link? {
        return if (entity is LivestreamEntity.LinkEntity) {
            links.filter { it.id == entity.id }.firstOrNull()?.copy(id = entity.id)
        } else {
            null
        }
    }

    // Rebuilds the highlighted links starting from the last highlight event in the replayed actions
    private fun toResetLinkEvent(
        actions: List<LivestreamReplayAction>
    ): LinkEvent.Reset {
        // Previous actions go through the same mapping, so unknown ids and non-link actions drop
        // out here too.
        val linkEvents = actions.mapNotNull { action -> mapToLinkEvent(action) }

        // Example: events [H(a), U(a), M(b,c), U(b)] give index 2, so only M(b,c) and U(b) are
        // applied and the result is [c]. Anything before the last highlight is ignored, so [H(a),
        // H(b)] yields [b].
        val lastLinkHighlightedIndex = linkEvents.indexOfLast {
            it is LinkEvent.SingleLink.Highlighted || it is LinkEvent.MultipleLink.Highlighted
        }

        val linksToEmitAfterReset: List<LinkEvent>? =
            if (lastLinkHighlightedIndex != -1) {
                linkEvents.subList(
                    lastLinkHighlightedIndex,
                    linkEvents.size
                )
            } else {
                null
            }

        // Keyed by link id, so a link highlighted twice appears once. mutableMapOf keeps insertion
        // order, so the resulting list follows the order of first highlight.
        val resultLinksHashMap = mutableMapOf<String, Interaction.Link>()
        linksToEmitAfterReset?.forEach { linkEvent ->
            if (linkEvent is LinkEvent.SingleLink.Highlighted) {
                resultLinksHashMap[linkEvent.link.id] = linkEvent.link
            } else if (linkEvent is LinkEvent.MultipleLink.Highlighted) {
                linkEvent.links.forEach { resultLinksHashMap[it.id] = it }
            } else if (linkEvent is LinkEvent.SingleLink.UnHighlighted) {
                resultLinksHashMap.remove(linkEvent.link.id)
            }
        }
        // Both branches give a Reset; when no highlight was found, the empty list clears every
        // link.
        return if (resultLinksHashMap.isNotEmpty()) {
            LinkEvent.Reset(resultLinksHashMap.map { it.value })
        } else {
            LinkEvent.Reset(emptyList())
        }
    }
}
