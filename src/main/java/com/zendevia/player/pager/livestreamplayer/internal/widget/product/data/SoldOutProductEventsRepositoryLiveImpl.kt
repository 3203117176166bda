/*
 * Converts live product enable and disable events into sold-out events for the product widget.
 * Single events become Disabled or Enabled for one product, or are dropped when their entity is
 * not a product. A reset event always produces a Reset carrying the product entities from its
 * disabled list, which can be empty.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.product.data

import com.zendevia.channelconn.LivestreamEntity
import com.zendevia.channelconn.product.LivestreamProductDataSource
import com.zendevia.channelconn.product.LivestreamProductDisableEvent
import com.zendevia.common.livestream.LivestreamProduct
import com.zendevia.player.pager.livestreamplayer.internal.widget.product.domain.SoldOutProductEventsRepository
import com.zendevia.player.pager.livestreamplayer.internal.widget.product.domain.model.SoldOutProductEvent
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.mapNotNull

internal class SoldOutProductEventsRepositoryLiveImpl(
    livestreamProductDataSource: LivestreamProductDataSource,
) : SoldOutProductEventsRepository {

    /**
     * Null results from the conversion are filtered out, so non-product single events never reach
     * collectors.
     */
    override val soldOutProductEventFlow: Flow<SoldOutProductEvent> =
        livestreamProductDataSource.productDisableEventFlow.mapNotNull { toDisableProductEvent(it) }

    private fun toDisableProductEvent(productDisableEvent: LivestreamProductDisableEvent): SoldOutProductEvent? = when (productDisableEvent) {
        is LivestreamProductDisableEvent.SingleEvent.Disabled -> toProductSingleDisableEvent(productDisableEvent)
        is LivestreamProductDisableEvent.SingleEvent.Enabled -> toProductSingleEnableEvent(productDisableEvent)
        is LivestreamProductDisableEvent.ResetEvent -> toProductResetEvent(productDisableEvent)
    }

    /**
     * The product becomes Disabled only when the event's entity is a product entity; otherwise the
     * result is null.
     */
    private fun toProductSingleDisableEvent(event: LivestreamProductDisableEvent.SingleEvent.Disabled): SoldOutProductEvent.SingleProduct.Disabled? = event
        .run { productEntity.toProduct() }
        ?.let { SoldOutProductEvent.SingleProduct.Disabled(it) }

    private fun toProductSingleEnableEvent(event: LivestreamProductDisableEvent.SingleEvent.Enabled): SoldOutProductEvent.SingleProduct.Enabled? = event
        .run { productEntity.toProduct() }
        ?.let { SoldOutProductEvent.SingleProduct.Enabled(it) }

    /**
     * This never returns null: non-product entries are skipped and the Reset may hold an empty
     * list.
     */
    private fun toProductResetEvent(event: LivestreamProductDisableEvent.ResetEvent): SoldOutProductEvent.Reset = event
        .run { disabledProductEntities }
        .map { it.toProduct() }
        .filterNotNull()
        .run { SoldOutProductEvent.Reset(this) }

    /**
     * Builds the product from the entity id alone.
     */
    private fun LivestreamEntity.toProduct() = (this as? LivestreamEntity.ProductEntity)?.let { LivestreamProduct(it.id) }
}
