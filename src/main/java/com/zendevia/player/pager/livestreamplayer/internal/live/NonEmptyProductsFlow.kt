package com.zendevia.player.pager.livestreamplayer.internal.live

import com.zendevia.common.product.Product
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Wraps a products flow and does not emit if there are no products.
 */
internal class NonEmptyProductsFlow(
    private val upstream: Flow<List<Product>>
) : Flow<List<Product>> by upstream {
    /**
     * Only collect is overridden, so every collection applies the non-empty filter to the
     * upstream.
     */
    override suspend fun collect(collector: FlowCollector<List<Product>>) {
        upstream.collect(
            NonEmptyProductsCollector(collector)
        )
    }
}
