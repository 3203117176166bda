package com.zendevia.player.common

import com.zendevia.common.feed.FeedElement

/**
 * Functionality connected to navigating the content of a feed element.
 */
internal interface BasicFeedElementRepository {

    val firstFeedElement: FeedElement?
    val lastFeedElement: FeedElement?
    val currentElement: FeedElement?
    val currentElementIndex: Int

    /**
     * Null means no feed element matches the id, so callers must handle that case.
     */
    fun getFeedElementById(id: String): FeedElement?
}
