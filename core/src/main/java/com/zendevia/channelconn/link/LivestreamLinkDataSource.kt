/*
 * Tracks the channel's links: the full list, each newly created one, and which are highlighted.
 * Several links can be highlighted at once, so every link entity in a payload is kept and
 * highlight changes come as single or multi events depending on the count. onState replaces the
 * list and emits a ResetEvent with all highlighted links; onEvent appends created links to the
 * last emitted list.
 */
package com.zendevia.channelconn.link

import com.google.gson.JsonObject
import com.zendevia.channelconn.ChannelListener
import com.zendevia.channelconn.LivestreamEntity
import com.zendevia.channelconn.LivestreamWebSocketController
import com.zendevia.channelconn.entities
import com.zendevia.channelconn.latestEventFlow
import com.zendevia.channelconn.obj
import com.zendevia.channelconn.objects
import com.zendevia.channelconn.str
import kotlinx.coroutines.flow.Flow

/**
 * url comes from interactive_url and stays null when absent; id and prompt become empty strings.
 */
data class LivestreamLink(val id: String, val prompt: String, val url: String?)

sealed class LivestreamLinkHighlightEvent {
    sealed class SingleEvent : LivestreamLinkHighlightEvent() {
        data class Highlighted(val linkEntity: LivestreamEntity) : SingleEvent()
        data class UnHighlighted(val linkEntity: LivestreamEntity) : SingleEvent()
    }

    sealed class MultiEvent : LivestreamLinkHighlightEvent() {
        data class Highlighted(val linkEntities: List<LivestreamEntity>) : MultiEvent()
        data class UnHighlighted(val linkEntities: List<LivestreamEntity>) : MultiEvent()
    }

    /**
     * Lists every link entity under "highlighted" in the snapshot; an empty list means none is
     * highlighted.
     */
    data class ResetEvent(val highlightedLinkEntity: List<LivestreamEntity>) : LivestreamLinkHighlightEvent()
}

class LivestreamLinkDataSource internal constructor(controller: LivestreamWebSocketController) : ChannelListener {
    private val links = latestEventFlow<List<LivestreamLink>>()
    private val newLinks = latestEventFlow<LivestreamLink>()
    private val highlight = latestEventFlow<LivestreamLinkHighlightEvent>()

    val initialLinksFlow: Flow<List<LivestreamLink>> = links
    val newLinkFlow: Flow<LivestreamLink> = newLinks
    val linkHighlightEventFlow: Flow<LivestreamLinkHighlightEvent> = highlight

    init {
        controller.addListener(this)
    }

    override fun onState(state: JsonObject) {
        links.tryEmit(state.objects("links").map { it.toLink() })
        highlight.tryEmit(
            LivestreamLinkHighlightEvent.ResetEvent(state.entities("highlighted").filterIsInstance<LivestreamEntity.LinkEntity>())
        )
    }

    override fun onEvent(type: String, payload: JsonObject) {
        when (type) {
            "entity_created" -> if (payload.str("entity_type") == "link") {
                val link = payload.obj("entity")?.toLink() ?: return
                // Appends to the list held in the replay cache, starting from an empty list if
                // none was emitted, before the new link is emitted alone.
                links.tryEmit(links.replayCache.firstOrNull().orEmpty() + link)
                newLinks.tryEmit(link)
            }
            "highlight_entity", "unhighlight_entity" -> {
                val entities = payload.entities().filterIsInstance<LivestreamEntity.LinkEntity>()
                val highlighted = type == "highlight_entity"
                highlight.tryEmit(
                    when {
                        // This return leaves onEvent itself, so a payload with no link entities
                        // emits nothing. Otherwise the count picks the shape: three highlighted
                        // links give one MultiEvent.Highlighted holding all three, while a single
                        // one gives SingleEvent.Highlighted.
                        entities.isEmpty() -> return
                        entities.size > 1 && highlighted -> LivestreamLinkHighlightEvent.MultiEvent.Highlighted(entities)
                        entities.size > 1 -> LivestreamLinkHighlightEvent.MultiEvent.UnHighlighted(entities)
                        highlighted -> LivestreamLinkHighlightEvent.SingleEvent.Highlighted(entities[0])
                        else -> LivestreamLinkHighlightEvent.SingleEvent.UnHighlighted(entities[0])
                    }
                )
            }
        }
    }

    private fun JsonObject.toLink() = LivestreamLink(
        id = str("id").orEmpty(),
        prompt = str("prompt").orEmpty(),
        url = str("interactive_url"),
    )
}
