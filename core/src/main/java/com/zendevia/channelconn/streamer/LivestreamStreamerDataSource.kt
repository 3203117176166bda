/*
 * Reports who is streaming in a multi-host stream, as events on one flow. A state snapshot emits a
 * ResetEvent with the whole list of streamers. Each streamer_join, streamer_update or
 * streamer_leave event emits a single-streamer event of the matching kind. Streamers are read from
 * JSON by Gson into LivestreamStreamer.
 */
package com.zendevia.channelconn.streamer

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.zendevia.channelconn.ChannelListener
import com.zendevia.channelconn.LivestreamWebSocketController
import com.zendevia.channelconn.latestEventFlow
import com.zendevia.channelconn.obj
import com.zendevia.channelconn.objects
import com.zendevia.common.livestream.LivestreamStreamer
import kotlinx.coroutines.flow.Flow

sealed class LivestreamStreamerEvent {
    sealed class StreamerEvent : LivestreamStreamerEvent() {
        data class Join(val streamer: LivestreamStreamer) : StreamerEvent()
        data class Update(val streamer: LivestreamStreamer) : StreamerEvent()
        data class Leave(val streamer: LivestreamStreamer) : StreamerEvent()
    }

    /**
     * Carries the complete set of streamers from a snapshot, unlike the StreamerEvent kinds, which
     * each name one streamer.
     */
    data class ResetEvent(val activeStreamers: List<LivestreamStreamer>) : LivestreamStreamerEvent()
}

/** The hosts on air in a multi-host stream. */
class LivestreamStreamerDataSource internal constructor(controller: LivestreamWebSocketController) : ChannelListener {
    private val streamers = latestEventFlow<LivestreamStreamerEvent>()

    val streamerEventFlow: Flow<LivestreamStreamerEvent?> = streamers

    init {
        controller.addListener(this)
    }

    override fun onState(state: JsonObject) {
        // Every snapshot emits a reset, one entry per object under "streamers".
        streamers.tryEmit(LivestreamStreamerEvent.ResetEvent(state.objects("streamers").map { it.toStreamer() }))
    }

    override fun onEvent(type: String, payload: JsonObject) {
        // A payload without a "streamer" object is dropped before its type is checked. An unknown
        // type that does have one is parsed, then emits nothing.
        val streamer = payload.obj("streamer")?.toStreamer() ?: return
        when (type) {
            "streamer_join" -> streamers.tryEmit(LivestreamStreamerEvent.StreamerEvent.Join(streamer))
            "streamer_update" -> streamers.tryEmit(LivestreamStreamerEvent.StreamerEvent.Update(streamer))
            "streamer_leave" -> streamers.tryEmit(LivestreamStreamerEvent.StreamerEvent.Leave(streamer))
        }
    }

    private fun JsonObject.toStreamer(): LivestreamStreamer = gson.fromJson(this, LivestreamStreamer::class.java)

    private companion object {
        // One Gson instance serves every instance of this data source.
        val gson = Gson()
    }
}
