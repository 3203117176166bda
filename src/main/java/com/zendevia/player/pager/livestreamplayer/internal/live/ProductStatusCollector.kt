/*
 * Turns each product list into a shopping UI action on LiveViewModel.
 */
package com.zendevia.player.pager.livestreamplayer.internal.live

import com.zendevia.common.product.Product
import kotlinx.coroutines.flow.FlowCollector

internal class ProductStatusCollector(
    private val model: LiveViewModel
) : FlowCollector<List<Product>> {
    override suspend fun emit(value: List<Product>) {
        // The first list that arrives while wasShoppingInit is false sends PrepareShopping and
        // sets the flag, so every later list sends UpdateShoppingProducts instead.
        model.sendUiAction(
            if (!model.wasShoppingInit) {
                model.wasShoppingInit = true
                LiveUiAction.PrepareShopping(value)
            } else {
                LiveUiAction.UpdateShoppingProducts(value)
            }
        )
    }
}
