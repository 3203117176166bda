/*
 * STAND-IN backend, part of [BackendServer]: the feed-level websocket channel at /socket/feed.
 * Clients join one channel per livestream (`{"event":"join","live_stream_id":id}`) and get
 * `{"event":"status",...}` frames when a livestream's status changes, which happens when someone
 * posts to /_stub/live_streams/{id}/status (see [BackendRoutes]). On join the current status is
 * sent at once.
 */
package com.zendevia.standin.backend

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import fi.iki.elonen.NanoHTTPD.IHTTPSession
import fi.iki.elonen.NanoWSD.WebSocket
import fi.iki.elonen.NanoWSD.WebSocketFrame
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap

class FeedSocketChannel(private val data: BackendData) {

    private val sockets = ConcurrentHashMap<FeedSocket, MutableSet<String>>()

    fun open(handshake: IHTTPSession): WebSocket = FeedSocket(handshake)

    /** Sends [frame] to every socket joined to [liveStreamId]; returns how many got it. */
    fun broadcast(liveStreamId: String, frame: JsonObject): Int =
        sockets.filter { liveStreamId in it.value }.keys.count { it.trySend(frame.toString()) }

    fun statusFrame(liveStreamId: String): JsonObject? {
        val stream = data.liveStream(liveStreamId) ?: return null
        return JsonObject().apply {
            addProperty("event", "status")
            addProperty("live_stream_id", liveStreamId)
            addProperty("status", stream.string("status"))
            add("replay", stream.get("replay"))
        }
    }

    inner class FeedSocket(handshake: IHTTPSession) : WebSocket(handshake) {
        override fun onOpen() {
            sockets[this] = ConcurrentHashMap.newKeySet()
        }

        override fun onClose(code: WebSocketFrame.CloseCode?, reason: String?, initiatedByRemote: Boolean) {
            sockets.remove(this)
        }

        override fun onMessage(message: WebSocketFrame) {
            val o = runCatching { JsonParser.parseString(message.textPayload).asJsonObject }.getOrNull() ?: return
            val id = o.string("live_stream_id") ?: return
            when (o.string("event")) {
                "join" -> {
                    sockets[this]?.add(id)
                    statusFrame(id)?.let { trySend(it.toString()) }
                }
                "leave" -> sockets[this]?.remove(id)
            }
        }

        override fun onPong(pong: WebSocketFrame?) = Unit

        override fun onException(exception: IOException?) {
            sockets.remove(this)
        }

        fun trySend(text: String): Boolean = try {
            send(text.replace("{{base}}", handshakeRequest.headers["host"]?.let { "http://$it" } ?: ""))
            true
        } catch (e: IOException) {
            false
        }
    }

    companion object {
        const val PATH = "/socket/feed"
    }
}
