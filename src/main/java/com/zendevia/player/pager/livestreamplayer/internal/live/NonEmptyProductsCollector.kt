package com.zendevia.player.pager.livestreamplayer.internal.live

import com.zendevia.common.product.Product
import kotlinx.coroutines.flow.FlowCollector

/**
 * Passes product lists downstream only when they are not empty.
 */
internal class NonEmptyProductsCollector(
    private val downstream: FlowCollector<List<Product>>
) : FlowCollector<List<Product>> {
    override suspend fun emit(value: List<Product>) {
        // An empty list is dropped, so downstream never sees the product list cleared.
        if (value.isNotEmpty()) {
            downstream.emit(value)
        }
    }

}
