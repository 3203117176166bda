/*
 * Holds a highlighted item's id, optional url and click callback.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.product.presentation

internal data class HighlightedItemV1(
    val id: String,
    val url: String?,
    val onClick: () -> Unit,
) {
    // Items are identified by their id only.
    override fun equals(other: Any?): Boolean {
        // A different url or onClick lambda never makes two items unequal.
        return (other as? HighlightedItemV1)?.id == id
    }

    override fun hashCode(): Int {
        return id.hashCode()
    }
}
