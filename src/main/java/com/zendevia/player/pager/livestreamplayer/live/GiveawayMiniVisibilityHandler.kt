/*
 * Shows or hides the giveaway mini view to match the given flag, then calls switchVisible on the
 * link header view.
 */
package com.zendevia.player.pager.livestreamplayer.live

import androidx.core.view.isVisible
import com.zendevia.player.pager.livestreamplayer.databinding.FwLivestreamPlayerFragmentLiveV2Binding

/**
 * Handles visibility changes of the giveaway.
 */
internal class GiveawayMiniVisibilityHandler(
    private val binding: FwLivestreamPlayerFragmentLiveV2Binding
) : (Boolean) -> Unit {
    override fun invoke(visible: Boolean) {
        binding.giveawayMiniView.isVisible = visible
        // This runs on both show and hide, always after the mini view's visibility has been set.
        binding.linkHeaderView.switchVisible()
    }
}
