/*
 * Forwards each feed element state from LiveFragment to its layout manager's check of arrows and
 * player behavior.
 */
package com.zendevia.player.pager.livestreamplayer.live

import com.zendevia.player.common.PlayerSharedViewModel

internal fun LiveFragment.checkArrows(feedElementState: PlayerSharedViewModel.FeedElementState) {
    previousNextVideoLayoutManager.checkArrowsAndPlayerBehavior(feedElementState)
}
