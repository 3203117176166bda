/*
 * Passes each FeedElementState to checkArrowsAndPlayerBehavior on the fragment's
 * previousNextVideoLayoutManager, as a suspending call.
 */
package com.zendevia.player.pager.livestreamplayer.live

import com.zendevia.player.common.PlayerSharedViewModel.FeedElementState

internal class FeedElementStateHandler(private val fragment: LiveFragmentV2) {

    suspend operator fun invoke(state: FeedElementState) {
        fragment.previousNextVideoLayoutManager.checkArrowsAndPlayerBehavior(state)
    }
}
