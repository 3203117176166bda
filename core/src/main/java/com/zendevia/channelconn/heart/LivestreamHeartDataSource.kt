/*
 * Publishes the heart counter and whether it is shown, registering itself with the controller on
 * construction. onState seeds both flows: the switch defaults to true when heart_count_enabled is
 * absent, and the counter starts with a batch of 0 and the snapshot's total, so a viewer who joins
 * mid-stream gets the running total with nothing in the batch. Each "heart" event then carries its
 * own batch and total.
 */
package com.zendevia.channelconn.heart

import com.google.gson.JsonObject
import com.zendevia.channelconn.ChannelListener
import com.zendevia.channelconn.LivestreamWebSocketController
import com.zendevia.channelconn.bool
import com.zendevia.channelconn.int
import com.zendevia.channelconn.latestEventFlow
import kotlinx.coroutines.flow.Flow

/** [batchCount] hearts just sent by viewers, [totalCount] since the stream began. */
data class LivestreamHeartEvent(val batchCount: Int, val totalCount: Int)

class LivestreamHeartDataSource internal constructor(controller: LivestreamWebSocketController) : ChannelListener {
    private val hearts = latestEventFlow<LivestreamHeartEvent>()
    private val enabled = latestEventFlow<Boolean>()

    val heartEventFlow: Flow<LivestreamHeartEvent?> = hearts
    val heartCountEnabledFlow: Flow<Boolean> = enabled

    init {
        controller.addListener(this)
    }

    override fun onState(state: JsonObject) {
        enabled.tryEmit(state.bool("heart_count_enabled") ?: true)
        hearts.tryEmit(LivestreamHeartEvent(0, state.int("heart_total")))
    }

    override fun onEvent(type: String, payload: JsonObject) {
        when (type) {
            "heart" -> hearts.tryEmit(LivestreamHeartEvent(payload.int("batch_count"), payload.int("total_count")))
            "heart_count_enabled" -> enabled.tryEmit(payload.bool("enabled") ?: true)
        }
    }
}
