/*
 * Turns live link highlight events into domain link events by resolving each referenced link
 * entity against the links received so far. Links come from an initial batch and from single new
 * links, merged into one stream and gathered into a shared set. Each time either the link stream
 * or the highlight stream emits, the latest event is mapped again against that set. Events that
 * resolve to null are dropped before they reach collectors.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.link.data

import com.zendevia.channelconn.LivestreamEntity
import com.zendevia.channelconn.link.LivestreamLink
import com.zendevia.channelconn.link.LivestreamLinkDataSource
import com.zendevia.channelconn.link.LivestreamLinkHighlightEvent
import com.zendevia.common.Interaction
import com.zendevia.player.common.widget.link.domain.LinkEventsRepository
import com.zendevia.player.common.widget.link.domain.model.LinkEvent
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.merge

internal class LinkEventsRepositoryLiveImpl(
    private val livestreamLinkDataSource: LivestreamLinkDataSource
) : LinkEventsRepository {

    /**
     * Lives as long as the repository and is never cleared, so every collection of observeEvents
     * adds to it and later lookups see all links seen before; duplicates collapse by
     * LivestreamLink equality.
     */
    private val links = mutableSetOf<LivestreamLink>()

    /**
     * Each single new link is wrapped in a one-element list so both sources share the list type.
     */
    private val linksFlow: Flow<List<LivestreamLink>> = merge(
        livestreamLinkDataSource.initialLinksFlow,
        livestreamLinkDataSource.newLinkFlow.map { listOf(it) }
    )

    /**
     * combine emits nothing until both streams have emitted once; a highlight that arrives before
     * its link yields null and is mapped again when a later link list arrives.
     */
    override suspend fun observeEvents(): Flow<LinkEvent> = linksFlow.combine(
        livestreamLinkDataSource.linkHighlightEventFlow
    ) { linkList, events ->
        links.addAll(linkList)
        // A copy is passed so the lookup runs on a fixed snapshot of the set.
        events.toLinkEvent(links.toList())
    }.filterNotNull()

    private fun LivestreamLinkHighlightEvent.toLinkEvent(
        links: List<LivestreamLink>
    ): LinkEvent? {
        // Any other event subtype maps to null and is filtered out.
        return when (this) {
            is LivestreamLinkHighlightEvent.SingleEvent.Highlighted -> {
                toSingleHighlightEvent(links)
            }
            is LivestreamLinkHighlightEvent.SingleEvent.UnHighlighted -> {
                toSingleUnHighlightEvent(links)
            }
            is LivestreamLinkHighlightEvent.MultiEvent.Highlighted -> {
                toMultipleHighlightEvent(links)
            }
            is LivestreamLinkHighlightEvent.ResetEvent -> {
                toLinkResetEvent(links)
            }
            else -> null
        }
    }

    private fun LivestreamLinkHighlightEvent.SingleEvent.Highlighted.toSingleHighlightEvent(
        links: List<LivestreamLink>
    ): LinkEvent.SingleLink.Highlighted? {
        return this.linkEntity.toLink(links)?.let {
            LinkEvent.SingleLink.Highlighted(
                it
            )
        }
    }

    private fun LivestreamLinkHighlightEvent.ResetEvent.toLinkResetEvent(
        links: List<LivestreamLink>
    ): LinkEvent.Reset {
        // Unresolved entities are dropped, so Reset can carry an empty list and is still emitted.
        return this.highlightedLinkEntity.mapNotNull {
            it.toLink(links)
        }.let {
            LinkEvent.Reset(it)
        }
    }

    private fun LivestreamLinkHighlightEvent.MultiEvent.Highlighted.toMultipleHighlightEvent(
        links: List<LivestreamLink>
    ): LinkEvent.MultipleLink.Highlighted {
        return this.linkEntities.mapNotNull {
            it.toLink(links)
        }.let {
            LinkEvent.MultipleLink.Highlighted(it)
        }
    }

    private fun LivestreamLinkHighlightEvent.SingleEvent.UnHighlighted.toSingleUnHighlightEvent(
        links: List<LivestreamLink>
    ): LinkEvent.SingleLink.UnHighlighted? {
        return this.linkEntity.toLink(links)?.let {
            LinkEvent.SingleLink.UnHighlighted(
                it
            )
        }
    }

    /**
     * Only LinkEntity values are matched, by id, taking the first known link with that id; other
     * entity kinds or unseen ids give null.
     */
    private fun LivestreamEntity.toLink(links: List<LivestreamLink>): Interaction.Link? {
        return if (this is LivestreamEntity.LinkEntity) {
            links.firstOrNull {
                it.id == this.id
            }?.toLivestreamLink()
        } else {
            null
        }
    }

    private fun LivestreamLink.toLivestreamLink() =
        Interaction.Link(
            id = this.id,
            prompt = this.prompt,
            url = this.url
        )
}
