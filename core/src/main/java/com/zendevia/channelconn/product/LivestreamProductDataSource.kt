/*
 * Follows the channel's product catalogue, which products are highlighted and which are disabled.
 * The catalogue is never appended to: onState and each "products" event replace the whole list,
 * decoded with Gson from a "products" array. onState also emits ResetEvents listing all
 * highlighted and all disabled product entities. Live events then add single or multi highlight
 * events depending on the count, and one disable or enable event per product.
 */
package com.zendevia.channelconn.product

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.zendevia.channelconn.ChannelListener
import com.zendevia.channelconn.LivestreamEntity
import com.zendevia.channelconn.LivestreamWebSocketController
import com.zendevia.channelconn.entities
import com.zendevia.channelconn.latestEventFlow
import kotlinx.coroutines.flow.Flow

sealed class LivestreamProductHighlightEvent {
    sealed class SingleEvent : LivestreamProductHighlightEvent() {
        data class Highlighted(val productEntity: LivestreamEntity) : SingleEvent()
        data class UnHighlighted(val productEntity: LivestreamEntity) : SingleEvent()
    }

    sealed class MultiEvent : LivestreamProductHighlightEvent() {
        data class Highlighted(val productEntities: List<LivestreamEntity>) : MultiEvent()
        data class UnHighlighted(val productEntities: List<LivestreamEntity>) : MultiEvent()
    }

    /**
     * Every product entity under "highlighted" in the snapshot; an empty list means none is
     * highlighted.
     */
    data class ResetEvent(val highlightedProductEntities: List<LivestreamEntity>) : LivestreamProductHighlightEvent()
}

/** Sold-out toggles. */
sealed class LivestreamProductDisableEvent {
    sealed class SingleEvent : LivestreamProductDisableEvent() {
        data class Disabled(val productEntity: LivestreamEntity) : SingleEvent()
        data class Enabled(val productEntity: LivestreamEntity) : SingleEvent()
    }

    /**
     * Built from the snapshot's "disabled" entities; live changes come only as single events, one
     * per product.
     */
    data class ResetEvent(val disabledProductEntities: List<LivestreamEntity>) : LivestreamProductDisableEvent()
}

/**
 * The channel's product catalogue (whole list on join and on every change), highlights and
 * sold-out toggles.
 */
class LivestreamProductDataSource internal constructor(controller: LivestreamWebSocketController) : ChannelListener {
    private val products = latestEventFlow<List<LivestreamProduct>>()
    private val highlight = latestEventFlow<LivestreamProductHighlightEvent>()
    private val disable = latestEventFlow<LivestreamProductDisableEvent>()

    val productsFlow: Flow<List<LivestreamProduct>> = products
    val productHighlightEventFlow: Flow<LivestreamProductHighlightEvent> = highlight
    val productDisableEventFlow: Flow<LivestreamProductDisableEvent> = disable

    init {
        controller.addListener(this)
    }

    override fun onState(state: JsonObject) {
        products.tryEmit(state.toProducts())
        highlight.tryEmit(
            LivestreamProductHighlightEvent.ResetEvent(state.entities("highlighted").filterIsInstance<LivestreamEntity.ProductEntity>())
        )
        disable.tryEmit(
            LivestreamProductDisableEvent.ResetEvent(state.entities("disabled").filterIsInstance<LivestreamEntity.ProductEntity>())
        )
    }

    override fun onEvent(type: String, payload: JsonObject) {
        // Parsed for every event type, though only the entity branches use it. Highlights are
        // grouped: three products in one payload give one MultiEvent, one gives a SingleEvent, and
        // none gives no emission. Disable and enable emit once per product, so three products give
        // three events.
        val entities = payload.entities().filterIsInstance<LivestreamEntity.ProductEntity>()
        when (type) {
            "products" -> products.tryEmit(payload.toProducts())
            "highlight_entity" -> when {
                entities.size > 1 -> highlight.tryEmit(LivestreamProductHighlightEvent.MultiEvent.Highlighted(entities))
                entities.size == 1 -> highlight.tryEmit(LivestreamProductHighlightEvent.SingleEvent.Highlighted(entities[0]))
            }
            "unhighlight_entity" -> when {
                entities.size > 1 -> highlight.tryEmit(LivestreamProductHighlightEvent.MultiEvent.UnHighlighted(entities))
                entities.size == 1 -> highlight.tryEmit(LivestreamProductHighlightEvent.SingleEvent.UnHighlighted(entities[0]))
            }
            "disable_entity" -> entities.forEach { disable.tryEmit(LivestreamProductDisableEvent.SingleEvent.Disabled(it)) }
            "enable_entity" -> entities.forEach { disable.tryEmit(LivestreamProductDisableEvent.SingleEvent.Enabled(it)) }
        }
    }

    /**
     * A missing "products" key gives an empty list; otherwise the array is decoded as
     * LivestreamProduct elements and returned as a list.
     */
    private fun JsonObject.toProducts(): List<LivestreamProduct> {
        val products = getAsJsonArray("products") ?: return emptyList()
        return gson.fromJson(products, Array<LivestreamProduct>::class.java).toList()
    }

    private companion object {
        /**
         * One Gson instance shared by every data source of this class.
         */
        val gson = Gson()
    }
}
