/*
 * Turns the channel's livestream status into LivestreamStatusEvent values on one flow, whether the
 * status arrives in a full state snapshot or in a "status" event. Both paths go through the same
 * parser, so a snapshot and an event with the same fields give equal events. A status other than
 * active, paused or completed emits nothing. The source registers itself with the controller as
 * soon as it is built.
 */
package com.zendevia.channelconn.status

import com.google.gson.JsonObject
import com.zendevia.channelconn.ChannelListener
import com.zendevia.channelconn.LivestreamWebSocketController
import com.zendevia.channelconn.latestEventFlow
import com.zendevia.channelconn.obj
import com.zendevia.channelconn.str
import com.zendevia.common.livestream.MultihostLivestreamProviderPayload
import kotlinx.coroutines.flow.Flow

/**
 * Activated and Paused carry the provider payload when the message has one, and null otherwise.
 * CompleteLivestream carries none.
 */
sealed class LivestreamStatusEvent {
    /** Live (again); a [payload] names the provider to play from. */
    data class Activated(val payload: MultihostLivestreamProviderPayload?) : LivestreamStatusEvent()
    data class Paused(val payload: MultihostLivestreamProviderPayload?) : LivestreamStatusEvent()
    object CompleteLivestream : LivestreamStatusEvent()
}

class LivestreamStatusDataSource internal constructor(controller: LivestreamWebSocketController) : ChannelListener {
    private val status = latestEventFlow<LivestreamStatusEvent>()

    val statusEventFlow: Flow<LivestreamStatusEvent?> = status

    init {
        controller.addListener(this)
    }

    override fun onState(state: JsonObject) {
        state.toStatusEvent()?.let { status.tryEmit(it) }
    }

    override fun onEvent(type: String, payload: JsonObject) {
        if (type == "status") payload.toStatusEvent()?.let { status.tryEmit(it) }
    }

    /** `{status: "active"|"paused"|"completed", provider_payload?}`; other statuses say nothing. */
    private fun JsonObject.toStatusEvent(): LivestreamStatusEvent? {
        // Flattens provider_payload to strings. Primitives keep their string value, and nested
        // objects or arrays become their JSON text, so {"id": 5, "cfg": {"a": 1}} gives id to "5"
        // and cfg to "{\"a\":1}".
        val payload = obj("provider_payload")?.let { json ->
            MultihostLivestreamProviderPayload(
                json.entrySet().associate { (key, value) -> key to if (value.isJsonPrimitive) value.asString else value.toString() }
            )
        }
        // A missing or unknown status returns null, so neither caller calls tryEmit.
        return when (str("status")) {
            "active" -> LivestreamStatusEvent.Activated(payload)
            "paused" -> LivestreamStatusEvent.Paused(payload)
            "completed" -> LivestreamStatusEvent.CompleteLivestream
            else -> null
        }
    }
}
