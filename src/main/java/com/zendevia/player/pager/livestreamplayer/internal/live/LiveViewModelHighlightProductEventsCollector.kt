/*
 * Keeps the view model's highlightedProducts collection in step with a stream of highlight events.
 * Each emitted event adds to, removes from or replaces entries in that shared collection, so the
 * events must be collected in order.
 */
package com.zendevia.player.pager.livestreamplayer.internal.live

import com.zendevia.player.pager.livestreamplayer.internal.widget.product.domain.model.HighlightProductEvent
import kotlinx.coroutines.flow.FlowCollector

internal class LiveViewModelHighlightProductEventsCollector(
    private val viewModel: LiveViewModel,
) : FlowCollector<HighlightProductEvent> {

    override suspend fun emit(value: HighlightProductEvent) {
        with(viewModel) {
            logger.d("Observing highlight product event highlightedProductEvent: $value")
            when (value) {
                is HighlightProductEvent.SingleProduct.Highlighted -> highlightedProducts.add(value.product)
                is HighlightProductEvent.MultipleProduct.Highlighted -> highlightedProducts.addAll(value.products)
                is HighlightProductEvent.Reset -> {
                    // Reset replaces the whole collection. Clearing it first drops entries that
                    // are not in the new highlightProducts list, which the add events never
                    // remove.
                    highlightedProducts.clear()
                    highlightedProducts.addAll(value.highlightProducts)
                }
                is HighlightProductEvent.SingleProduct.UnHighlighted -> highlightedProducts.remove(value.product)
                is HighlightProductEvent.MultipleProduct.UnHighlighted -> highlightedProducts.removeAll(value.products)
            }
        }
    }
}
