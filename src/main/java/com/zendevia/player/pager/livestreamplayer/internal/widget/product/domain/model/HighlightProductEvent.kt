/*
 * Models product highlight changes as a sealed hierarchy, so a when over HighlightProductEvent can
 * be exhaustive across a whole-list reset, single-product changes and multi-product changes.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.product.domain.model

import com.zendevia.common.livestream.LivestreamProduct

internal sealed interface HighlightProductEvent {

    /**
     * Carries a full list of highlighted products rather than one change; the list may be empty.
     */
    data class Reset(val highlightProducts: List<LivestreamProduct>) : HighlightProductEvent

    sealed interface SingleProduct : HighlightProductEvent {

        val product: LivestreamProduct

        data class Highlighted(override val product: LivestreamProduct) : SingleProduct

        data class UnHighlighted(override val product: LivestreamProduct) : SingleProduct
    }

    /**
     * Groups batch changes so several products can be highlighted or unhighlighted in one event.
     */
    sealed interface MultipleProduct : HighlightProductEvent {
        val products: List<LivestreamProduct>

        data class Highlighted(override val products: List<LivestreamProduct>) : MultipleProduct

        data class UnHighlighted(override val products: List<LivestreamProduct>) : MultipleProduct
    }
}
