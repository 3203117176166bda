/*
 * Forwards each list of product ids it is invoked with to the shopping overlay, which highlights
 * those products.
 */
package com.zendevia.player.pager.livestreamplayer.replay

import com.zendevia.player.pager.livestreamplayer.databinding.FwLivestreamPlayerFragmentReplayBinding

internal class HighlightedProductsListener(
    private val binding: FwLivestreamPlayerFragmentReplayBinding
) : (List<String>) -> Unit {
    override fun invoke(productIds: List<String>) {
        binding.shoppingOverlay.highlightProduct(productIds)
    }
}
