package com.zendevia.player.pager

import com.zendevia.common.feed.FeedElement

/**
 * One page of the pager: [id] is stable for the same element in the same state, [type] chooses
 * the page's fragment.
 */
internal data class PagerItem(
    val id: Long,
    val type: ItemType,
    val feedElement: FeedElement
) {
    enum class ItemType { VIDEO, LIVE, TRAILER, REPLAY, COMPLETED }
}
