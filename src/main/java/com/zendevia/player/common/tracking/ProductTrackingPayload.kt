/*
 * Attaches a feed element's products to a visitor event as a nested list of maps. Each map holds
 * one product's internal id. Nothing is added when there are no products.
 */
package com.zendevia.player.common.tracking

import com.zendevia.common.feed.FeedElement
import com.zendevia.common.feed.Livestream
import com.zendevia.common.feed.Video
import com.zendevia.common.livestream.LivestreamStatus
import com.zendevia.common.product.Product
import com.zendevia.datatracking.VisitorEvent

private const val PRODUCTS_KEY = "products"
private const val PRODUCT_ID_KEY = "_product_id"

internal fun VisitorEvent.putProductsPayload(
    feedElement: FeedElement,
    livestreamStatus: LivestreamStatus?
) {
    val productsPayload = feedElement.toProductsPayload(livestreamStatus) ?: return
    putAdditionalNestedField(
        PRODUCTS_KEY,
        productsPayload
    )
}

internal fun FeedElement.toProductsPayload(
    livestreamStatus: LivestreamStatus?
): List<Map<String, String>>? {
    val products: List<Product> = when (this) {
        is Livestream -> {
            // An explicit status overrides the livestream's own. While that status is IDLE, the
            // trailer's products are reported instead of the stream's.
            val actualLivestreamStatus = livestreamStatus ?: status
            if (actualLivestreamStatus == LivestreamStatus.IDLE) {
                trailer.products
            } else {
                products
            }
        }

        is Video -> {
            products
        }
    }

    // Returning null makes putProductsPayload skip the field rather than add an empty list.
    if (products.isEmpty()) return null
    return products.map { product ->
        mapOf(PRODUCT_ID_KEY to product.internalId)
    }
}
