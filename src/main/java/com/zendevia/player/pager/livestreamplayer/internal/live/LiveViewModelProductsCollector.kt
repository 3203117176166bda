/*
 * Passes each emitted product list to the view model as an UpdateShoppingProducts UI action,
 * without storing or filtering it.
 */
package com.zendevia.player.pager.livestreamplayer.internal.live

import com.zendevia.common.product.Product
import kotlinx.coroutines.flow.FlowCollector

internal class LiveViewModelProductsCollector(
    private val viewModel: LiveViewModel,
) : FlowCollector<List<Product>> {

    override suspend fun emit(products: List<Product>) {
        viewModel.sendUiAction(LiveUiAction.UpdateShoppingProducts(products))
    }
}
