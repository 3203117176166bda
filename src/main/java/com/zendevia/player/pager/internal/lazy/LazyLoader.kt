/*
 * Suspending contract that loads a first list of feed elements from an origin index, then one
 * element per call, which may be null.
 */
package com.zendevia.player.pager.internal.lazy

import com.zendevia.common.feed.FeedElement

internal interface LazyLoader {
    suspend fun loadFirstFeedElements(originIndex: Int): List<FeedElement>
    suspend fun loadNextFeedElement(): FeedElement?
}
