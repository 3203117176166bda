/*
 * Holds the V1 highlighted items as a set, empty by default.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.product.presentation

internal data class HighlightProductsStateV1(
    val highlightedItems: Set<HighlightedItemV1> = emptySet()
)
