/*
 * Stores each product list on the view model with isDisabled set from disabledEntityIds, then
 * requests shopping hydration for the stored list.
 */
package com.zendevia.player.pager.livestreamplayer.internal.live

import com.zendevia.common.product.Product
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class UpdateProductsCollector(
    private val model: LiveViewModel
) : FlowCollector<List<Product>> {
    override suspend fun emit(value: List<Product>) {
        model.products.update {
            value.map {
                it.copy(isDisabled = it.internalId in model.disabledEntityIds)
            }
        }
        // Reads products.value after the update, so the request carries the disabled flags.
        model.sendUiAction(
            LiveUiAction.RequestShoppingHydration(model.products.value)
        )
    }
}
