/*
 * Reacts to a poll visibility change by updating the poll mini view, calling switchVisible on the
 * link header view, and reporting the new value to the view model. When the poll is shown, it also
 * asks the fragment to collapse other views.
 */
package com.zendevia.player.pager.livestreamplayer.live

import androidx.core.view.isVisible
import com.zendevia.player.pager.livestreamplayer.databinding.FwLivestreamPlayerFragmentLiveV2Binding

internal class PollVisibilityHandler(
    private val binding: FwLivestreamPlayerFragmentLiveV2Binding,
    private val fragment: LiveFragmentV2
) : (Boolean) -> Unit {
    override fun invoke(visible: Boolean) {
        // The poll view's visibility follows the given value.
        binding.pollMiniView.isVisible = visible
        binding.linkHeaderView.switchVisible()
        fragment.viewModel.onPollVisibilityChanged(visible)
        if (visible) {
            // The poll handler passes 2 here, where the question handler passes 1. Hiding the poll
            // does not call collapseOtherViews.
            fragment.collapseOtherViews(2)
        }
    }
}
