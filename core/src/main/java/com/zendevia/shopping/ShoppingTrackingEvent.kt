package com.zendevia.shopping

import com.zendevia.common.product.Product

/**
 * What the visitor did or saw in shopping: the overlay and the product cards emit these to the
 * page, which hands them to tracking ([ShoppingEventsMapper]) and to the host's analytics.
 */
sealed class ShoppingTrackingEvent {
    /** A highlighted product card was seen. */
    data class HighLightProductCardImpression(val product: Product) : ShoppingTrackingEvent()

    /** A product card of the strip over a video was seen. */
    data class ProductCardImpression(val product: Product) : ShoppingTrackingEvent()

    /** The product list was shown with [productList]. */
    data class ProductListImpression(val productList: List<Product>) : ShoppingTrackingEvent()

    /** A product card was tapped (the overlay opens the product). */
    data class ClickProductCard(val product: Product) : ShoppingTrackingEvent()

    /** A product of the overlay's list was tapped. */
    data class ClickProductListItem(val product: Product) : ShoppingTrackingEvent()

    /** The product's button was tapped, opening [url]. */
    data class ClickCustomCTAButton(val product: Product, val url: String?) : ShoppingTrackingEvent()
}
