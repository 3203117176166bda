package com.zendevia.player.pager.livestreamplayer.live

import com.zendevia.player.common.PlayerSharedViewModel

/**
 * Delegates arrow visibility and player behavior checks for previous/next
 * video layout manager to [com.zendevia.player.common.layoutManager.PreviousNextVideoLayoutManager].
 */
internal class PreviousNextArrowChecker(private val fragment: LiveFragmentV2) {

    fun check(currentState: PlayerSharedViewModel.FeedElementState) {
        // Read from the fragment on each call; it must be initialized before the first check.
        fragment.previousNextVideoLayoutManager.checkArrowsAndPlayerBehavior(currentState)
    }
}
