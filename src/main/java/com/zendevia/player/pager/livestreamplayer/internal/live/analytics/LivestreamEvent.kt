/*
 * Defines the closed set of livestream analytics events. Actions that carry no data are singleton
 * objects, and a highlighted-product click is a class holding the product, store id and currency
 * code.
 */
package com.zendevia.player.pager.livestreamplayer.internal.live.analytics

import com.zendevia.common.product.Product

/**
 * Because the interface is sealed, a when over it can be exhaustive without an else branch.
 */
internal sealed interface LivestreamEvent {

    object SendHeart : LivestreamEvent

    object SendChat : LivestreamEvent

    object StartActiveWatch : LivestreamEvent

    object CountDownImpression : LivestreamEvent

    object CountDownAddToCalendarClicked : LivestreamEvent

    class ClickedHighlightedProduct(
        val product: Product,
        val businessStoreId: String,
        val currencyCode: String
    ) : LivestreamEvent

    object OnUserEngagedWithLiveStream : LivestreamEvent
}
