/*
 * Result of observing streamers: either a flow of active streamer sets or a failure with an
 * optional error message.
 */
package com.zendevia.player.pager.livestreamplayer.internal.live.streamer.domain

import com.zendevia.common.livestream.LivestreamStreamer
import kotlinx.coroutines.flow.Flow

internal sealed interface ObserveStreamersResult {

    data class Success(
        val activeStreamersFlow: Flow<Set<LivestreamStreamer>>
    ) : ObserveStreamersResult

    data class Failed(val errorMessage: String?) : ObserveStreamersResult
}
