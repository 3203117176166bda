/*
 * Maps each shopping event to a visitor tracking event for one play. The feed element gives the
 * playable, and the caller's play id is passed through unchanged. Click events also get a product
 * payload built from the product's first unit.
 */
package com.zendevia.shopping

import com.zendevia.common.feed.FeedElement
import com.zendevia.common.product.Product
import com.zendevia.datatracking.ShoppingEvent
import com.zendevia.datatracking.VisitorEvent
import com.zendevia.uikit.toPlayable

/**
 * Turns shopping events into tracking events: clicks become the [ShoppingEvent] of the same kind
 * with the product's payload; impressions have no tracking kind of their own and become
 * [VisitorEvent.EmptyEvent]s.
 */
object ShoppingEventsMapper {

    fun toTrackingEvent(event: ShoppingTrackingEvent, feedElement: FeedElement, playId: String): VisitorEvent {
        // Built once before the branch, so every result, empty events included, carries the same
        // playable and play id.
        val playable = feedElement.toPlayable()
        // The when covers every case of the sealed event class, so a new event kind fails to
        // compile until it is mapped here. The button's url is not part of the tracked event.
        return when (event) {
            is ShoppingTrackingEvent.ClickProductCard ->
                ShoppingEvent.ClickProductCard(playable, playId, event.product.toPayload())
            is ShoppingTrackingEvent.ClickProductListItem ->
                ShoppingEvent.ClickProductListItem(playable, playId, event.product.toPayload())
            is ShoppingTrackingEvent.ClickCustomCTAButton ->
                ShoppingEvent.ClickCustomCTAButton(playable, playId, event.product.toPayload())
            is ShoppingTrackingEvent.HighLightProductCardImpression,
            is ShoppingTrackingEvent.ProductCardImpression,
            is ShoppingTrackingEvent.ProductListImpression,
            -> VisitorEvent.EmptyEvent(playable, playId)
        }
    }

    internal fun Product.toPayload(): ShoppingEvent.ProductPayload {
        // Only the first unit counts. A product without units gets an empty size and value, and
        // its currency falls back to the product's own currency.
        val unit = productUnits.firstOrNull()
        return ShoppingEvent.ProductPayload(
            productId = internalId,
            productName = name,
            productSize = unit?.unitName.orEmpty(),
            txValue = unit?.unitPrice?.amount?.toString().orEmpty(),
            txCount = 1.0,
            currency = unit?.unitPrice?.currencyCode?.name ?: currency,
            quantity = "1",
            customFields = emptyMap(),
            businessAccountId = businessStore.id,
        )
    }
}
