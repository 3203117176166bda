/*
 * Contract for a feed list the player steps through: elements and the playing index are exposed as
 * state flows, and loading runs in suspend calls.
 */
package com.zendevia.player.common

import com.zendevia.common.feed.FeedElement
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

internal interface PlayerFeedElementRepository {
    var playingFeedElementIndex: Int

    val feedElementsFlow: StateFlow<List<FeedElement>>
    /**
     * Typed as mutable, unlike feedElementsFlow, so any holder of the interface can set the index
     * directly.
     */
    val playingFeedElementIndexFlow: MutableStateFlow<Int>
    val playingFeedElement: FeedElement?
    val firstFeedElement: FeedElement?
    val lastFeedElement: FeedElement?

    fun getFeedElementById(id: String): FeedElement?

    suspend fun loadFirstFeedElements(selectedIndex: Int): PlayerFeedElementRepositoryResult
    suspend fun loadNextFeedElement(): PlayerFeedElementRepositoryResult

    fun hasNext(): Boolean
    fun hasPrev(): Boolean

    fun removeFeedElement(feedElementId: String)
    fun clearData()
    fun clearFeedDataSource()
}
