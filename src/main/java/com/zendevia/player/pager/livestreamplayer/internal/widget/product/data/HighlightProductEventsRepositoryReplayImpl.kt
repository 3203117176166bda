/*
 * Turns the replay action stream into highlight-product events for the product widget, dropping
 * any action that names no product. A new replay event is mapped one to one through
 * mapToHighlightProductEvent. A reset event instead rebuilds the state from the earlier actions:
 * it maps each one, gathers every product they mention, and keeps those whose last relevant event
 * left them highlighted, emitting them together as one Reset.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.product.data

import com.zendevia.channelconn.LivestreamEntity
import com.zendevia.common.livestream.LivestreamProduct
import com.zendevia.player.pager.livestreamplayer.internal.replay.data.actions.LivestreamReplayAction
import com.zendevia.player.pager.livestreamplayer.internal.replay.domain.ReplayEvent
import com.zendevia.player.pager.livestreamplayer.internal.replay.domain.actions.LivestreamReplayActionsRepository
import com.zendevia.player.pager.livestreamplayer.internal.widget.product.domain.HighlightProductEventsRepository
import com.zendevia.player.pager.livestreamplayer.internal.widget.product.domain.model.HighlightProductEvent
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.mapNotNull

internal class HighlightProductEventsRepositoryReplayImpl(
    livestreamReplayActionsRepository: LivestreamReplayActionsRepository,
) : HighlightProductEventsRepository {

    /**
     * The mapping runs lazily for each collector of the flow; a null result means the action is
     * skipped, not emitted.
     */
    override val highlightProductEventsFlow: Flow<HighlightProductEvent> =
        livestreamReplayActionsRepository.actionsFlow.mapNotNull { toHighlightProductEvent(it) }

    private fun toHighlightProductEvent(event: ReplayEvent<LivestreamReplayAction>): HighlightProductEvent? = when (event) {
        is ReplayEvent.NewEvent -> mapToHighlightProductEvent(event.data)
        is ReplayEvent.ResetEvent -> {
            // Example: previous actions [Highlight A, Highlight B, Unhighlight B] give Reset with
            // an empty list, because highlighting B turned A off.
            val products = getHighlightedProducts(event.previousData)
            HighlightProductEvent.Reset(products)
        }
    }

    /**
     * Actions of any other kind, and single actions whose entity is not a product, yield null.
     */
    private fun mapToHighlightProductEvent(action: LivestreamReplayAction): HighlightProductEvent? { return when (action) {
        is LivestreamReplayAction.HighlightEntity -> {
            val product = action.entity.toProduct() ?: return null
            HighlightProductEvent.SingleProduct.Highlighted(product)
        }
        is LivestreamReplayAction.MultiHighlightEntity -> {
            val products = action.entities.mapNotNull { it.toProduct() }
            // A multi action whose entities are all non-products is dropped rather than emitted
            // with an empty list.
            if (products.isEmpty()) return null
            HighlightProductEvent.MultipleProduct.Highlighted(products)
        }
        is LivestreamReplayAction.UnhighlightEntity -> {
            val product = action.entity.toProduct() ?: return null
            HighlightProductEvent.SingleProduct.UnHighlighted(product)
        }
        is LivestreamReplayAction.MultiUnhighlightEntity -> {
            val products = action.entities.mapNotNull { it.toProduct() }
            if (products.isEmpty()) return null
            HighlightProductEvent.MultipleProduct.UnHighlighted(products)
        }
        else -> null
    } }

    private fun getHighlightedProducts(actions: List<LivestreamReplayAction>): List<LivestreamProduct> {
        // Non-product and unrelated actions vanish here, so they cannot affect the replayed state.
        val events = actions.mapNotNull { mapToHighlightProductEvent(it) }
        // Products are returned in the order they first appear in the actions, since the built set
        // keeps insertion order.
        return getUniqueProducts(events).filter { isHighlighted(it, events) }
    }

    // Walks the events in order; the last event touching the product decides its state.
    private fun isHighlighted(product: LivestreamProduct, events: List<HighlightProductEvent>): Boolean {
        // With no events that touch the product, it stays unhighlighted.
        var isCurrentlyHighlighted = false
        events.forEach { event ->
            when (event) {
                is HighlightProductEvent.MultipleProduct.Highlighted -> isCurrentlyHighlighted = event.products.contains(product)
                is HighlightProductEvent.MultipleProduct.UnHighlighted -> if (event.products.contains(product)) isCurrentlyHighlighted = false
                is HighlightProductEvent.SingleProduct.Highlighted -> isCurrentlyHighlighted = event.product == product
                is HighlightProductEvent.SingleProduct.UnHighlighted -> if (event.product == product) isCurrentlyHighlighted = false
                is HighlightProductEvent.Reset -> isCurrentlyHighlighted = false
            }
        }
        return isCurrentlyHighlighted
    }

    /**
     * Unhighlighted products are collected too, so that every product mentioned is checked by
     * isHighlighted.
     */
    private fun getUniqueProducts(events: List<HighlightProductEvent>): Set<LivestreamProduct> = buildSet {
        events.forEach { event ->
            when (event) {
                is HighlightProductEvent.MultipleProduct.Highlighted -> addAll(event.products)
                is HighlightProductEvent.MultipleProduct.UnHighlighted -> addAll(event.products)
                is HighlightProductEvent.SingleProduct.Highlighted -> add(event.product)
                is HighlightProductEvent.SingleProduct.UnHighlighted -> add(event.product)
                else -> Unit
            }
        }
    }

    /**
     * Only the id is carried over; any other entity type maps to null.
     */
    private fun LivestreamEntity.toProduct() = (this as? LivestreamEntity.ProductEntity)?.let { LivestreamProduct(it.id) }
}
