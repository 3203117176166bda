/*
 * Keeps one OkHttp websocket for a feed scope and publishes each parsed server frame on
 * webSocketMessages. channel records a livestream id, then opens the socket or sends a join frame;
 * onOpen sends a join for every recorded id, so ids added before the socket opens are still
 * joined. The listener clears socket when the current socket fails or closes. The network
 * collector opens the socket again when connectivity returns and channels remain. channel,
 * leaveAll, reconnect and dropSocket lock on the instance, and connect is only called from within
 * them.
 */
package com.zendevia.feed.websocket

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.zendevia.common.NetworkMonitor
import com.zendevia.common.livestream.LivestreamReplay
import com.zendevia.common.livestream.LivestreamStatus
import com.zendevia.common.livestream.MultihostLivestreamProviderPayload
import com.zendevia.feed.FeedLogger
import com.zendevia.network.http.ApiBaseUrl
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

/**
 * Feed-level live updates: one websocket to `<base>/socket/feed` (base address from
 * [ApiBaseUrl]) for the feed of scope [scopeId], joined to one channel per livestream.
 *
 * Wire format (JSON text frames): the client sends `{"event":"join"|"leave","live_stream_id":id}`;
 * the server sends `{"event":"status","live_stream_id":id,"status":"replay","replay":{...}}` and
 * `{"event":"payload","live_stream_id":id,"payload":{...}}`. The socket is opened on the first
 * [channel] and opened again, with every joined channel, when the network comes back.
 */
class FeedWebSocketService(
    private val scopeId: String,
    private val networkMonitor: NetworkMonitor,
    private val logger: FeedLogger,
    private val baseUrl: () -> String? = ApiBaseUrl::get,
    private val client: OkHttpClient = sharedClient,
) {
    /**
     * tryEmit from the socket thread never suspends; a frame is lost when 64 are already buffered
     * for a slow collector, and without replay none are kept for later collectors.
     */
    private val messages = MutableSharedFlow<FeedWebSocketMessage>(extraBufferCapacity = 64)
    val webSocketMessages: Flow<FeedWebSocketMessage> = messages.asSharedFlow()

    /**
     * A concurrent set, because onOpen iterates it on OkHttp's thread without the lock.
     */
    private val channels: MutableSet<String> = ConcurrentHashMap.newKeySet()
    private var socket: WebSocket? = null
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    init {
        scope.launch {
            // drop(1) skips the value a StateFlow emits on collection, so only later changes to
            // true trigger reconnect.
            networkMonitor.networkAvailableStateFlow.drop(1).filter { it }.collect { reconnect() }
        }
    }

    /** Subscribes to the updates of [livestreamId]. */
    @Synchronized
    fun channel(livestreamId: String) {
        // A duplicate id returns here and sends no second join.
        if (!channels.add(livestreamId)) return
        val open = socket
        if (open == null) connect() else open.send(frame("join", livestreamId))
    }

    /** Leaves every channel and closes the socket. */
    @Synchronized
    fun leaveAll() {
        // The leave frames are sent before the close frame.
        socket?.let { open ->
            channels.forEach { open.send(frame("leave", it)) }
            open.close(NORMAL_CLOSURE, "leave all")
        }
        socket = null
        channels.clear()
    }

    @Synchronized
    private fun reconnect() {
        // Acts only when no socket exists and channels remain, as after a failure while offline.
        if (socket == null && channels.isNotEmpty()) connect()
    }

    private fun connect() {
        // Without a base address no socket opens and socket stays null, so the next channel call
        // or reconnect tries again.
        val base = baseUrl() ?: run {
            logger.w("No base address; feed updates are off")
            return
        }
        // OkHttp upgrades the http(s) address to a websocket.
        val url = base.trimEnd('/') + "/socket/feed?scope_id=$scopeId"
        // socket is set before the connection opens; joins for it are sent later in onOpen.
        socket = client.newWebSocket(Request.Builder().url(url).build(), Listener())
    }

    private inner class Listener : WebSocketListener() {
        override fun onOpen(webSocket: WebSocket, response: Response) {
            logger.d("Feed socket open for $scopeId")
            channels.forEach { webSocket.send(frame("join", it)) }
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            parse(text)?.let { messages.tryEmit(it) }
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            logger.w("Feed socket failed: $t")
            dropSocket(webSocket)
        }

        /**
         * Answers the server's close with a normal close and forgets the socket.
         */
        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            webSocket.close(NORMAL_CLOSURE, null)
            dropSocket(webSocket)
        }

        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) = dropSocket(webSocket)
    }

    @Synchronized
    private fun dropSocket(webSocket: WebSocket) {
        // The identity check keeps callbacks from an older socket from clearing a newer one.
        if (socket === webSocket) socket = null
    }

    /**
     * frame("join", "ls1") gives {"event":"join","live_stream_id":"ls1"}.
     */
    private fun frame(event: String, livestreamId: String): String = JsonObject().apply {
        addProperty("event", event)
        addProperty("live_stream_id", livestreamId)
    }.toString()

    companion object {
        private const val NORMAL_CLOSURE = 1000

        // One client with a 30-second ping is shared by every service that uses the default.
        private val sharedClient: OkHttpClient by lazy {
            OkHttpClient.Builder().pingInterval(30, TimeUnit.SECONDS).build()
        }

        /** One server frame as a message; null for frames of other kinds. */
        fun parse(text: String): FeedWebSocketMessage? = try {
            val o = JsonParser.parseString(text).asJsonObject
            // A frame without live_stream_id gives null; malformed or non-object text throws, and
            // the catch returns null.
            val id = o.get("live_stream_id")?.asString
            when {
                id == null -> null
                // An unmatched status name gives a null status; replay is set only when it is an
                // object.
                o.get("event")?.asString == "status" -> FeedWebSocketMessage.UpdateStatus(
                    livestreamId = id,
                    status = o.get("status")?.takeUnless { it.isJsonNull }?.asString
                        ?.let { s -> LivestreamStatus.values().firstOrNull { it.name.equals(s, ignoreCase = true) } },
                    replay = o.get("replay")?.takeIf { it.isJsonObject }?.asJsonObject?.let {
                        LivestreamReplay(
                            it.get("replay_url")?.takeUnless { u -> u.isJsonNull }?.asString,
                            it.get("skips_to")?.takeUnless { s -> s.isJsonNull }?.asInt,
                        )
                    },
                )
                // Payload primitives keep their string form and nested values become JSON text, as
                // in the feed parser.
                o.get("event")?.asString == "payload" -> FeedWebSocketMessage.UpdatePayload(
                    livestreamId = id,
                    payload = o.get("payload")?.takeIf { it.isJsonObject }?.asJsonObject?.let { p ->
                        MultihostLivestreamProviderPayload(p.entrySet().associate { (k, v) -> k to (if (v.isJsonPrimitive) v.asString else v.toString()) })
                    },
                )
                else -> null
            }
        } catch (e: RuntimeException) {
            null
        }
    }
}
