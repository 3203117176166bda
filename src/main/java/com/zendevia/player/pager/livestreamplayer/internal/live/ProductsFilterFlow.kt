/*
 * Wraps a product-list flow so that every collection goes through ProductsFilterCollector, which
 * means its collectors never receive an empty product list.
 */
package com.zendevia.player.pager.livestreamplayer.internal.live

import com.zendevia.common.product.Product

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ProductsFilterFlow(private val flow: Flow<List<Product>>) : Flow<List<Product>> {
    override suspend fun collect(collector: FlowCollector<List<Product>>) {
        val productsFilterCollector = ProductsFilterCollector(collector)
        flow.collect(productsFilterCollector)
    }
}
