/*
 * Holds V2 highlighted items as a set, empty by default, without duplicates.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.product.presentation

import com.zendevia.shopping.view.productcards.HighlightedItemV2

internal data class HighlightProductsStateV2(
    val highlightedItems: Set<HighlightedItemV2> = emptySet()
)
