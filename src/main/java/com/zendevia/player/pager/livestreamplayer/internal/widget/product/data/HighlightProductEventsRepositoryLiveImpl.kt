/*
 * Turns the livestream data source's product highlight events into the player's domain highlight
 * events, exposed as one flow. Each incoming event is sent by subtype to a converter, and any
 * entity that is not a product entity is dropped on the way. A converter that returns null makes
 * mapNotNull skip that event, so an unhighlight with no usable product emits nothing.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.product.data

import com.zendevia.channelconn.LivestreamEntity
import com.zendevia.channelconn.product.LivestreamProductDataSource
import com.zendevia.channelconn.product.LivestreamProductHighlightEvent
import com.zendevia.common.livestream.LivestreamProduct
import com.zendevia.player.pager.livestreamplayer.internal.widget.product.domain.HighlightProductEventsRepository
import com.zendevia.player.pager.livestreamplayer.internal.widget.product.domain.model.HighlightProductEvent
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.mapNotNull

internal class HighlightProductEventsRepositoryLiveImpl(
    livestreamProductDataSource: LivestreamProductDataSource
) : HighlightProductEventsRepository {
    /**
     * Built once at construction; each collector receives the data source's events through this
     * mapping.
     */
    override val highlightProductEventsFlow: Flow<HighlightProductEvent> =
        livestreamProductDataSource.productHighlightEventFlow
            .mapNotNull { it.toHighlightProductEvent() }

    private fun LivestreamProductHighlightEvent.toHighlightProductEvent(): HighlightProductEvent? {
        // The when has no else branch, so it must cover every event subtype, and a new subtype
        // needs a branch here.
        return when (this) {
            is LivestreamProductHighlightEvent.SingleEvent.Highlighted -> toSingleHighlightEvent()
            is LivestreamProductHighlightEvent.SingleEvent.UnHighlighted -> toSingleUnHighlightEvent()
            is LivestreamProductHighlightEvent.MultiEvent.Highlighted -> toMultipleHighlightEvent()
            is LivestreamProductHighlightEvent.MultiEvent.UnHighlighted -> toMultipleUnHighlightEvent()
            is LivestreamProductHighlightEvent.ResetEvent -> toProductResetEvent()
        }
    }

    // A highlight without any usable product clears the highlighted products instead.
    private fun LivestreamProductHighlightEvent.SingleEvent.Highlighted.toSingleHighlightEvent(): HighlightProductEvent {
        return productEntity.toProduct()?.let {
            HighlightProductEvent.SingleProduct.Highlighted(it)
        } ?: HighlightProductEvent.Reset(emptyList())
    }

    /**
     * Unlike a highlight, an unhighlight whose entity is not a product returns null rather than a
     * reset.
     */
    private fun LivestreamProductHighlightEvent.SingleEvent.UnHighlighted.toSingleUnHighlightEvent(): HighlightProductEvent.SingleProduct.UnHighlighted? {
        return productEntity.toProduct()?.let {
            HighlightProductEvent.SingleProduct.UnHighlighted(it)
        }
    }

    /**
     * For example, three entities with one product entity give Highlighted with that one product,
     * and none gives an empty Reset.
     */
    private fun LivestreamProductHighlightEvent.MultiEvent.Highlighted.toMultipleHighlightEvent(): HighlightProductEvent {
        return productEntities.mapNotNull { it.toProduct() }
            .takeIf { it.isNotEmpty() }
            ?.let { HighlightProductEvent.MultipleProduct.Highlighted(it) }
            ?: HighlightProductEvent.Reset(emptyList())
    }

    private fun LivestreamProductHighlightEvent.MultiEvent.UnHighlighted.toMultipleUnHighlightEvent(): HighlightProductEvent.MultipleProduct.UnHighlighted? {
        // An empty product list gives null, so the flow drops the event.
        return productEntities.mapNotNull { it.toProduct() }
            .takeIf { it.isNotEmpty() }
            ?.let { HighlightProductEvent.MultipleProduct.UnHighlighted(it) }
    }

    private fun LivestreamProductHighlightEvent.ResetEvent.toProductResetEvent(): HighlightProductEvent.Reset {
        // Only product entities survive, and an empty list clears every highlight.
        return HighlightProductEvent.Reset(highlightedProductEntities.mapNotNull { it.toProduct() })
    }

    private fun LivestreamEntity.toProduct(): LivestreamProduct? {
        // Only the entity id is carried into the product.
        return if (this is LivestreamEntity.ProductEntity) {
            LivestreamProduct(
                id = id
            )
        } else {
            null
        }
    }
}
