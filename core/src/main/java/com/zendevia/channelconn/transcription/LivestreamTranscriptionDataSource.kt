/*
 * Feeds live captions from two inputs. The first is whether transcription is on, read from the
 * snapshot and from transcription_enabled events. The second is the caption segments from
 * transcription events. The enabled flag and the segments go to separate flows, and a missing flag
 * always reads as off.
 */
package com.zendevia.channelconn.transcription

import com.google.gson.JsonObject
import com.zendevia.channelconn.ChannelListener
import com.zendevia.channelconn.LivestreamWebSocketController
import com.zendevia.channelconn.bool
import com.zendevia.channelconn.latestEventFlow
import com.zendevia.channelconn.long
import com.zendevia.channelconn.str
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow

/** One caption segment, timed against the stream's presentation time. */
data class LivestreamTranscriptionEvent(val text: String, val startPtsMs: Long, val durationMs: Long)

class LivestreamTranscriptionDataSource internal constructor(controller: LivestreamWebSocketController) : ChannelListener {
    private val enabled = latestEventFlow<Boolean>()
    /**
     * With 256 extra slots and DROP_OLDEST, tryEmit never fails. A collector that falls more than
     * 256 segments behind loses the oldest ones. With no replay, segments emitted while no one
     * collects are lost.
     */
    private val segments = MutableSharedFlow<LivestreamTranscriptionEvent>(extraBufferCapacity = 256, onBufferOverflow = BufferOverflow.DROP_OLDEST)

    val transcriptionEnableFlow: Flow<Boolean> = enabled
    val transcriptionEventFlow: Flow<LivestreamTranscriptionEvent> = segments

    init {
        controller.addListener(this)
    }

    override fun onState(state: JsonObject) {
        // A snapshot without the flag turns captions off.
        enabled.tryEmit(state.bool("transcription_enabled") ?: false)
    }

    override fun onEvent(type: String, payload: JsonObject) {
        when (type) {
            "transcription_enabled" -> enabled.tryEmit(payload.bool("enabled") ?: false)
            "transcription" -> segments.tryEmit(
                LivestreamTranscriptionEvent(payload.str("text").orEmpty(), payload.long("start_pts_ms"), payload.long("duration_ms"))
            )
        }
    }
}
