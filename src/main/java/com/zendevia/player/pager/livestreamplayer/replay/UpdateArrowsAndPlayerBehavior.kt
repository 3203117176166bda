/*
 * Passes the feed element state to the previous/next layout manager, which checks arrows and
 * player behavior.
 */
package com.zendevia.player.pager.livestreamplayer.replay

import com.zendevia.player.common.PlayerSharedViewModel.FeedElementState

internal fun ReplayFragment.updateArrowsAndPlayerBehavior(state: FeedElementState) {
    previousNextVideoLayoutManager.checkArrowsAndPlayerBehavior(state)
}
