/*
 * Sealed outcome type: a singleton success, or an empty-feed error optionally holding an
 * exception.
 */
package com.zendevia.player.pager.internal

internal sealed interface PlayerFeedResult {
    object Success : PlayerFeedResult
    sealed interface Error : PlayerFeedResult {
        data class EmptyFeed(val e: Exception? = null) : Error
    }
}
