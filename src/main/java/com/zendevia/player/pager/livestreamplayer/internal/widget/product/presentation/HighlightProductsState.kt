/*
 * Holds highlighted products as a set, empty by default, so equal items collapse.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.product.presentation

internal data class HighlightProductsState(val highlightedItems: Set<HighlightedItem> = emptySet())
