/*
 * Outcome of loading the replay messages cache: either success or failure with an optional cause.
 */
package com.zendevia.player.pager.livestreamplayer.internal.replay.domain.messages

internal sealed interface LivestreamReplayMessagesLoadCacheResult {
    object Success : LivestreamReplayMessagesLoadCacheResult
    data class Failed(val throwable: Throwable?) : LivestreamReplayMessagesLoadCacheResult
}
