/*
 * Turns the channel's announcement into a replaying flow. The join snapshot's announcement is
 * wrapped in ResetEvent, while each later announcement event is emitted as is. Registration
 * happens in init, so the controller replays its state and backlog into this source as soon as it
 * is built.
 */
package com.zendevia.channelconn.announcement

import com.google.gson.JsonObject
import com.zendevia.channelconn.ChannelListener
import com.zendevia.channelconn.LivestreamWebSocketController
import com.zendevia.channelconn.latestEventFlow
import com.zendevia.channelconn.str
import kotlinx.coroutines.flow.Flow

sealed class LivestreamAnnouncementEvent {
    sealed class AnnouncementEvent : LivestreamAnnouncementEvent() {
        data class Pin(val text: String) : AnnouncementEvent()
        object Unpin : AnnouncementEvent()
    }

    data class ResetEvent(val announcementEvent: AnnouncementEvent) : LivestreamAnnouncementEvent()
}

/** The host's announcement banner. */
class LivestreamAnnouncementDataSource internal constructor(controller: LivestreamWebSocketController) : ChannelListener {
    /**
     * Only the latest value is replayed. tryEmit never suspends the socket thread.
     */
    private val announcement = latestEventFlow<LivestreamAnnouncementEvent>()

    val announcementEventFlow: Flow<LivestreamAnnouncementEvent?> = announcement

    init {
        controller.addListener(this)
    }

    override fun onState(state: JsonObject) {
        // This is a reset rather than a plain event, so collectors can tell a fresh snapshot from
        // an incremental change.
        announcement.tryEmit(LivestreamAnnouncementEvent.ResetEvent(state.str("announcement").toEvent()))
    }

    override fun onEvent(type: String, payload: JsonObject) {
        if (type == "announcement") announcement.tryEmit(payload.str("text").toEvent())
    }

    /**
     * An empty or missing text means Unpin. For example, null or "" gives Unpin, while "Sale now"
     * gives Pin("Sale now").
     */
    private fun String?.toEvent() =
        if (isNullOrEmpty()) LivestreamAnnouncementEvent.AnnouncementEvent.Unpin else LivestreamAnnouncementEvent.AnnouncementEvent.Pin(this)
}
