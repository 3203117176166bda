/*
 * Defines the view states of the player pager, from loading and failure through loading or
 * appending feed elements to selecting a page to play or dismissing the player.
 */
package com.zendevia.player.pager.internal

import com.zendevia.common.feed.FeedElement

internal sealed interface PlayerPagerViewState {
    object Loading : PlayerPagerViewState

    object VideoFeedsLoadingFailed : PlayerPagerViewState

    data class PlayPlayer(val index: Int) : PlayerPagerViewState

    object DismissPlayer : PlayerPagerViewState

    data class AppendData(
        val feedElements: List<FeedElement>
    ) : PlayerPagerViewState

    data class LoadData(
        val feedElements: List<FeedElement>,
        val selectedPlayableIndex: Int,
    ) : PlayerPagerViewState
}
