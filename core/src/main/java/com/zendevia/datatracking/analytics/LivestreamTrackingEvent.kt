/*
 * Lists the tracked livestream actions: five objects without data, and a product click carrying
 * the product, business id and currency.
 */
package com.zendevia.datatracking.analytics

import com.zendevia.common.product.Product

/**
 * What the viewer did in a livestream; [LivestreamEventsMapper] makes the tracked events.
 */
sealed class LivestreamTrackingEvent {
    object SendChat : LivestreamTrackingEvent()
    object SendHeart : LivestreamTrackingEvent()
    object StartActiveWatch : LivestreamTrackingEvent()
    object CountDownImpression : LivestreamTrackingEvent()
    object CountDownAddToCalendarClicked : LivestreamTrackingEvent()

    /**
     * A data class, so clicks with equal fields compare equal.
     */
    data class ClickedHighlightedProduct(
        val product: Product,
        val businessId: String,
        val currency: String,
    ) : LivestreamTrackingEvent()
}
