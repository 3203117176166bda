/*
 * Stores each live product update in the view model's products value, then sends shopping UI
 * actions built from the same list.
 */
package com.zendevia.player.pager.livestreamplayer.internal.live

import com.zendevia.common.product.Product
import kotlinx.coroutines.flow.FlowCollector

internal class LiveViewModelUpdateProductsCollector(
    private val viewModel: LiveViewModel,
) : FlowCollector<List<Product>> {

    override suspend fun emit(products: List<Product>) {
        with(viewModel) {
            logger.d("${streamable.id} - Received livestream update products changes - products: $products")
            this.products.value = products
            // shopping is prepared here only if the streamable had no products yet
            if (streamable.products.isEmpty()) {
                sendUiAction(LiveUiAction.PrepareShopping(products = products))
            }
            // Sent on every update, after any PrepareShopping, so the shopping UI receives the new
            // list even when it was already prepared.
            sendUiAction(LiveUiAction.UpdateShoppingProducts(products))
        }
    }
}
