/*
 * Reports the viewer count and whether it is shown, on two flows. Each is set from the state
 * snapshot and from its own event type.
 */
package com.zendevia.channelconn.viewercount

import com.google.gson.JsonObject
import com.zendevia.channelconn.ChannelListener
import com.zendevia.channelconn.LivestreamWebSocketController
import com.zendevia.channelconn.bool
import com.zendevia.channelconn.int
import com.zendevia.channelconn.latestEventFlow
import kotlinx.coroutines.flow.Flow

data class LivestreamViewerCountEvent(val viewerCount: Int)

class LivestreamViewerCountDataSource internal constructor(controller: LivestreamWebSocketController) : ChannelListener {
    private val count = latestEventFlow<LivestreamViewerCountEvent>()
    /**
     * Unlike the transcription flag, a missing flag here reads as enabled.
     */
    private val enabled = latestEventFlow<Boolean>()

    val viewerCountEnabledFlow: Flow<Boolean> = enabled
    val viewerCountEventFlow: Flow<LivestreamViewerCountEvent?> = count

    init {
        controller.addListener(this)
    }

    override fun onState(state: JsonObject) {
        // A snapshot without viewer_count_enabled turns the count on.
        enabled.tryEmit(state.bool("viewer_count_enabled") ?: true)
        // Every snapshot emits a count, even one that repeats the last value.
        count.tryEmit(LivestreamViewerCountEvent(state.int("viewer_count")))
    }

    override fun onEvent(type: String, payload: JsonObject) {
        when (type) {
            "viewer_count" -> count.tryEmit(LivestreamViewerCountEvent(payload.int("viewer_count")))
            "viewer_count_enabled" -> enabled.tryEmit(payload.bool("enabled") ?: true)
        }
    }
}
