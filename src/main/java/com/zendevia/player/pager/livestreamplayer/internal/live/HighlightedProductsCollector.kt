/*
 * Applies highlight events from a flow to the shared LiveViewModel, keeping its
 * highlightedProducts collection in step with each event. Highlight events also rewrite the
 * products state flow, marking every product whose internalId matches an event product id as
 * highlighted. Reset and unhighlight events change only the collection.
 */
package com.zendevia.player.pager.livestreamplayer.internal.live

import com.zendevia.player.pager.livestreamplayer.internal.widget.product.domain.model.HighlightProductEvent
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class HighlightedProductsCollector(
    private val model: LiveViewModel
) : FlowCollector<HighlightProductEvent> {
    /**
     * Highlight events are matched to products by comparing the event product id with internalId.
     */
    override suspend fun emit(value: HighlightProductEvent) {
        when (value) {
            is HighlightProductEvent.SingleProduct.Highlighted -> {
                model.highlightedProducts.add(value.product)
                // The mapping is applied through update on the current list, and products that do
                // not match are returned as the same instance.
                model.products.update { products ->
                    products.map {
                        if (it.internalId == value.product.id) {
                            it.copy(isHighlighted = true)
                        } else {
                            it
                        }
                    }
                }
            }
            is HighlightProductEvent.MultipleProduct.Highlighted -> {
                // Every product in a multiple-highlight event is added and matched in one pass.
                model.highlightedProducts.addAll(value.products)
                model.products.update { products ->
                    products.map {
                        // For example, with products whose internalIds are a, b and c and an event
                        // carrying ids b and c, only b and c are copied with isHighlighted set to
                        // true.
                        if (value.products.any { product -> product.id == it.internalId }) {
                            it.copy(isHighlighted = true)
                        } else {
                            it
                        }
                    }
                }
            }
            is HighlightProductEvent.Reset -> {
                // Reset replaces the whole set, so products missing from the snapshot stop being
                // highlighted.
                model.highlightedProducts.clear()
                model.highlightedProducts.addAll(value.highlightProducts)
            }
            is HighlightProductEvent.SingleProduct.UnHighlighted -> {
                model.highlightedProducts.remove(value.product)
            }
            is HighlightProductEvent.MultipleProduct.UnHighlighted -> {
                model.highlightedProducts.removeAll(value.products)
            }
        }
    }
}
