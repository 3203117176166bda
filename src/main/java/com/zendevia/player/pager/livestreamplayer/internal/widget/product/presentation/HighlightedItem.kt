package com.zendevia.player.pager.livestreamplayer.internal.widget.product.presentation

/**
 * One highlighted product thumbnail of [HighlightProductsAdapter]; items are the same when their
 * ids are.
 */
internal data class HighlightedItem(
    val id: String,
    val url: String?,
    val onClick: () -> Unit,
) {
    override fun equals(other: Any?): Boolean = (other as? HighlightedItem)?.id == id

    override fun hashCode(): Int = id.hashCode()
}
