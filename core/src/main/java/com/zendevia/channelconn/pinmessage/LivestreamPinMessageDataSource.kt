/*
 * Follows the pinned chat message through one flow. onState wraps the snapshot's pinned_message,
 * or Unpinned when there is none, in a ResetEvent. The "pin_message" and "unpin_message" events
 * then emit bare PinMessageEvent values, so a consumer can tell a fresh snapshot from a live
 * change.
 */
package com.zendevia.channelconn.pinmessage

import com.google.gson.JsonObject
import com.zendevia.channelconn.ChannelListener
import com.zendevia.channelconn.LivestreamWebSocketController
import com.zendevia.channelconn.latestEventFlow
import com.zendevia.channelconn.obj
import com.zendevia.channelconn.str
import kotlinx.coroutines.flow.Flow

sealed class LivestreamPinMessageEvent {
    sealed class PinMessageEvent : LivestreamPinMessageEvent() {
        data class Pinned(val messageId: String, val text: String, val username: String) : PinMessageEvent()
        object Unpinned : PinMessageEvent()
    }

    data class ResetEvent(val messageEvent: PinMessageEvent) : LivestreamPinMessageEvent()
}

/** The chat message the host pinned, if any. */
class LivestreamPinMessageDataSource internal constructor(controller: LivestreamWebSocketController) : ChannelListener {
    private val pin = latestEventFlow<LivestreamPinMessageEvent>()

    val pinMessageEventFlow: Flow<LivestreamPinMessageEvent?> = pin

    init {
        controller.addListener(this)
    }

    override fun onState(state: JsonObject) {
        pin.tryEmit(LivestreamPinMessageEvent.ResetEvent(state.obj("pinned_message")?.toPinned() ?: LivestreamPinMessageEvent.PinMessageEvent.Unpinned))
    }

    override fun onEvent(type: String, payload: JsonObject) {
        when (type) {
            "pin_message" -> pin.tryEmit(payload.toPinned())
            "unpin_message" -> pin.tryEmit(LivestreamPinMessageEvent.PinMessageEvent.Unpinned)
        }
    }

    private fun JsonObject.toPinned() = LivestreamPinMessageEvent.PinMessageEvent.Pinned(
        messageId = str("message_id").orEmpty(),
        text = str("text").orEmpty(),
        username = str("username").orEmpty(),
    )
}
