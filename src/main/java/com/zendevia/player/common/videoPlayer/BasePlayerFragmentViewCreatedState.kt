/*
 * Passes each feed element state, unchanged, to the previous/next layout manager's arrow and
 * player behavior check.
 */
package com.zendevia.player.common.videoPlayer

import com.zendevia.player.common.PlayerSharedViewModel

internal suspend fun BasePlayerFragment.onFeedElementState(state: PlayerSharedViewModel.FeedElementState) {

    previousNextVideoLayoutManager.checkArrowsAndPlayerBehavior(state)
}
