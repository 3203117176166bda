/*
 * Defines the sealed set of replay analytics events, which holds only a highlighted-product click
 * carrying the product, store id and currency code.
 */
package com.zendevia.player.pager.livestreamplayer.internal.replay.analytics

import com.zendevia.common.product.Product

internal sealed interface ReplayEvent {
    class ClickedHighlightedProduct(
        val product: Product,
        val businessStoreId: String,
        val currencyCode: String
    ) : ReplayEvent
}
