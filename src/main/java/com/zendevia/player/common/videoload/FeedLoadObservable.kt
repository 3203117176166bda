/*
 * Declares how callers register and unregister listeners for loaded feed video lists.
 */
package com.zendevia.player.common.videoload

interface FeedLoadObservable {
    fun addListener(listener: OnFeedLoadListener)
    fun removeListener(listener: OnFeedLoadListener)
}
