/*
 * Shows or hides the trivia giveaway mini view to match the flag, then calls switchVisible on the
 * link header view.
 */
package com.zendevia.player.pager.livestreamplayer.live

import androidx.core.view.isVisible
import com.zendevia.player.pager.livestreamplayer.databinding.FwLivestreamPlayerFragmentLiveV2Binding

internal class TriviaGiveawayMiniVisibilityHandler(
    private val binding: FwLivestreamPlayerFragmentLiveV2Binding,
) : (Boolean) -> Unit {
    override fun invoke(visible: Boolean) {
        binding.triviaGiveawayMiniView.isVisible = visible
        // Unlike the poll and question handlers, this one neither notifies a view model nor
        // collapses other views.
        binding.linkHeaderView.switchVisible()
    }
}
