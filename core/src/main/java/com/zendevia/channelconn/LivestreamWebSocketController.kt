/*
 * Keeps one websocket per livestream channel and matches replies to requests. connect opens the
 * socket and sends join. send stamps each frame with a fresh ref and parks a deferred in pending
 * until onFrame completes it, it times out, or drop fails it with NoConnection. Server pushes go,
 * under lock, into lastState and a bounded backlog and out to every listener, so addListener can
 * replay them to sources created later. Pushes from a socket that is no longer current are
 * ignored, and drop resets state only for the current socket.
 */
package com.zendevia.channelconn

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.zendevia.channelconn.username.LivestreamUsernameStorage
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.withTimeoutOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicLong

/**
 * The failure cases separate a server rejection, with its cause, from a timeout, a network error
 * and any other failure.
 */
sealed class LivestreamWebSocketConnectResult {
    object Success : LivestreamWebSocketConnectResult()

    sealed class Failure : LivestreamWebSocketConnectResult() {
        data class ConnectionRejected(val cause: String) : Failure()
        object ConnectionTimeout : Failure()
        object NoConnectionError : Failure()
        object UnknownConnectionError : Failure()
    }
}

sealed class LivestreamWebSocketDisconnectResult {
    object Success : LivestreamWebSocketDisconnectResult()

    sealed class Failure : LivestreamWebSocketDisconnectResult() {
        object NoConnection : Failure()
    }
}

/**
 * Owns the one websocket of a livestream's channel. Every frame is a JSON object: the client
 * sends `{ref, type, payload}` and gets `{type: "reply", ref, status: "ok"|"error", payload,
 * error}` back; the server pushes `{type, payload}`, first a `state` snapshot on join, then
 * incremental events. The data sources of this package listen here and keep what they need.
 */
class LivestreamWebSocketController internal constructor(
    private val livestreamId: String,
    private val guestId: String,
    private val usernameStorage: LivestreamUsernameStorage,
    private val channelUrl: () -> String,
    private val client: OkHttpClient = sharedClient,
) {
    /** How long a join or a send waits for the server's reply. */
    internal var replyTimeoutMs: Long = 10_000L

    /**
     * Guards socket, joined, lastState and eventsSinceState. pending and listeners are concurrent
     * collections because they are also read outside the lock.
     */
    private val lock = Any()
    private var socket: WebSocket? = null
    private var joined = false
    /**
     * Shared by join, sends and leave, so each frame gets a distinct, increasing ref starting at
     * 1.
     */
    private val refs = AtomicLong()
    /**
     * Maps a sent ref to the deferred its sender awaits. send's finally block removes the entry
     * whatever the outcome.
     */
    private val pending = ConcurrentHashMap<String, CompletableDeferred<ChannelReply>>()
    private val listeners = CopyOnWriteArrayList<ChannelListener>()
    private var lastState: JsonObject? = null
    /**
     * Holds the events received since the latest state, replayed to listeners added later.
     */
    private val eventsSinceState = ArrayDeque<Pair<String, JsonObject>>()

    /**
     * Opens the socket (if needed) and joins the channel under the stored username. Returns once
     * the server has answered the join, its state snapshot already handed to the data sources.
     */
    suspend fun connect(): LivestreamWebSocketConnectResult {
        // Already joined on a live socket, so there is nothing to do.
        if (synchronized(lock) { joined && socket != null }) return LivestreamWebSocketConnectResult.Success
        // A socket that exists but is not joined is cancelled, and its pending sends fail, before
        // a new socket is opened.
        synchronized(lock) { socket }?.let { drop(it) }
        val opened = CompletableDeferred<Throwable?>()
        // OkHttp's Request.Builder.url throws IllegalArgumentException for a URL it cannot parse.
        // That is reported as an unknown error, and nothing is opened.
        val ws = try {
            client.newWebSocket(Request.Builder().url(channelUrl()).build(), SocketListener(opened))
        } catch (e: IllegalArgumentException) {
            return LivestreamWebSocketConnectResult.Failure.UnknownConnectionError
        }
        // Stored before the open completes, so drop from the listener callbacks recognises this
        // socket as current.
        synchronized(lock) { socket = ws }
        // Waits at most replyTimeoutMs, 10 s by default. A null result means either a timeout or a
        // clean open, and isCompleted below tells the two apart.
        val openError = withTimeoutOrNull(replyTimeoutMs) { opened.await() }
        if (!opened.isCompleted) {
            drop(ws)
            return LivestreamWebSocketConnectResult.Failure.ConnectionTimeout
        }
        // onFailure completed the deferred with its throwable. An IOException counts as no
        // network, and anything else counts as unknown.
        if (openError != null) {
            drop(ws)
            return if (openError is IOException) {
                LivestreamWebSocketConnectResult.Failure.NoConnectionError
            } else {
                LivestreamWebSocketConnectResult.Failure.UnknownConnectionError
            }
        }
        // The username is read from storage at connect time, so a changed username takes effect on
        // the next join.
        val join = JsonObject().apply {
            addProperty("livestream_id", livestreamId)
            addProperty("guest_id", guestId)
            addProperty("username", usernameStorage.getUsername())
        }
        // requireJoin = false lets the join go out before joined is set. Every other send needs a
        // joined socket.
        return when (val reply = send("join", join, requireJoin = false)) {
            is ChannelReply.Ok -> {
                // joined becomes true only if ws is still the current socket, so a socket replaced
                // meanwhile is never marked joined.
                synchronized(lock) { joined = socket === ws }
                LivestreamWebSocketConnectResult.Success
            }
            is ChannelReply.Error -> {
                drop(ws)
                LivestreamWebSocketConnectResult.Failure.ConnectionRejected(reply.cause)
            }
            ChannelReply.TimeOut -> {
                drop(ws)
                LivestreamWebSocketConnectResult.Failure.ConnectionTimeout
            }
            ChannelReply.NoConnection -> LivestreamWebSocketConnectResult.Failure.NoConnectionError
        }
    }

    /**
     * Leaves the channel and closes the socket. Pending sends end as no connection.
     */
    fun disconnect(): LivestreamWebSocketDisconnectResult {
        // With no socket there is nothing to leave. A socket that is open but not yet joined still
        // gets a leave frame.
        val ws = synchronized(lock) { socket } ?: return LivestreamWebSocketDisconnectResult.Failure.NoConnection
        // The leave frame takes a fresh ref, but no entry is made in pending, so no one awaits its
        // reply. Close code 1000 is a normal closure.
        ws.send(frame("leave", JsonObject(), refs.incrementAndGet().toString()))
        ws.close(1000, "leave")
        drop(ws)
        return LivestreamWebSocketDisconnectResult.Success
    }

    /**
     * Sends one message and waits for its reply.
     */
    internal suspend fun send(type: String, payload: JsonObject, requireJoin: Boolean = true): ChannelReply {
        // The socket is read under lock. With requireJoin true, a socket that is not yet joined
        // gives NoConnection.
        val ws = synchronized(lock) { socket.takeIf { !requireJoin || joined } } ?: return ChannelReply.NoConnection
        val ref = refs.incrementAndGet().toString()
        val reply = CompletableDeferred<ChannelReply>()
        // Registered before sending, so a fast reply handled on the socket's thread finds its
        // deferred.
        pending[ref] = reply
        try {
            // OkHttp's send returns false when the socket is closing, closed or over its outgoing
            // buffer limit, and the frame is then not sent.
            if (!ws.send(frame(type, payload, ref))) return ChannelReply.NoConnection
            // On timeout the finally block removes the entry, so a reply that arrives later finds
            // nothing and is dropped.
            return withTimeoutOrNull(replyTimeoutMs) { reply.await() } ?: ChannelReply.TimeOut
        } finally {
            pending.remove(ref)
        }
    }

    /**
     * Registers [listener] and hands it the current state and every event since, so a data source
     * made after the join starts where the others are.
     */
    internal fun addListener(listener: ChannelListener) {
        // Runs under the same lock as onFrame, so no push can land between replaying the backlog
        // and joining the live list. Otherwise the listener could miss an event or receive it
        // twice.
        synchronized(lock) {
            listeners.add(listener)
            lastState?.let { listener.deliverState(it) }
            // For example, after state S then events a and b, a new listener gets onState(S),
            // onEvent(a) and onEvent(b), in that order.
            eventsSinceState.forEach { (type, payload) -> listener.deliverEvent(type, payload) }
        }
    }

    private fun onFrame(ws: WebSocket, text: String) {
        // Frames that are not JSON objects, or that lack a type, are ignored.
        val message = runCatching { JsonParser.parseString(text).asJsonObject }.getOrNull() ?: return
        val type = message.str("type") ?: return
        // A missing payload becomes an empty object, so listeners and replies always get one.
        val payload = message.obj("payload") ?: JsonObject()
        // Replies are completed without the lock and without checking the socket. Refs come from
        // one counter, so two sockets never share a ref.
        if (type == "reply") {
            val ref = message.str("ref") ?: return
            val reply = if (message.str("status") == "ok") {
                ChannelReply.Ok(payload)
            } else {
                // Any status other than "ok", including a missing one, becomes an Error with the
                // server's error text, or "Unknown error" if there is none.
                ChannelReply.Error(message.str("error") ?: "Unknown error")
            }
            // A reply whose ref is no longer pending, because it timed out or is unknown, is
            // dropped.
            pending[ref]?.complete(reply)
            return
        }
        synchronized(lock) {
            // Pushes from a socket that has been replaced or dropped are discarded.
            if (socket !== ws) return
            // A new state resets the backlog, so a later listener needs only this snapshot plus
            // the events after it.
            if (type == "state") {
                lastState = payload
                eventsSinceState.clear()
                listeners.forEach { it.deliverState(payload) }
            } else {
                eventsSinceState.addLast(type to payload)
                // Keeps at most MAX_KEPT_EVENTS. For example, the 1001st event evicts the oldest.
                if (eventsSinceState.size > MAX_KEPT_EVENTS) eventsSinceState.removeFirst()
                listeners.forEach { it.deliverEvent(type, payload) }
            }
        }
    }

    /**
     * Can run several times for one socket, from disconnect, connect, onClosing, onClosed and
     * onFailure. Only the call made while it is current resets the state and fails pending sends.
     */
    private fun drop(ws: WebSocket) {
        val wasCurrent = synchronized(lock) {
            if (socket === ws) {
                socket = null
                joined = false
                true
            } else {
                false
            }
        }
        // Cancelled whether current or not, so a stale socket is torn down too.
        ws.cancel()
        // complete does nothing on an already completed deferred, so a send that already got its
        // reply keeps it.
        if (wasCurrent) pending.values.forEach { it.complete(ChannelReply.NoConnection) }
    }

    private fun frame(type: String, payload: JsonObject, ref: String): String = JsonObject().apply {
        addProperty("ref", ref)
        addProperty("type", type)
        add("payload", payload)
    }.toString()

    /**
     * Each instance is tied to one connect attempt through opened. Callbacks pass along the socket
     * they came from, so frames and closes from stale sockets can be recognised.
     */
    private inner class SocketListener(private val opened: CompletableDeferred<Throwable?>) : WebSocketListener() {
        override fun onOpen(webSocket: WebSocket, response: Response) {
            opened.complete(null)
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            onFrame(webSocket, text)
        }

        // Answers the server's close with a normal closure, then drops the socket at once.
        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            webSocket.close(1000, null)
            drop(webSocket)
        }

        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
            drop(webSocket)
        }

        // Completing opened here wakes connect when the failure comes before the open. After the
        // open, the call has no effect.
        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            opened.complete(t)
            drop(webSocket)
        }
    }

    /**
     * A listener that throws has its stack trace printed and is then skipped, so it cannot stop
     * delivery to the other listeners.
     */
    private fun ChannelListener.deliverState(state: JsonObject) {
        runCatching { onState(state) }.onFailure { it.printStackTrace() }
    }

    private fun ChannelListener.deliverEvent(type: String, payload: JsonObject) {
        runCatching { onEvent(type, payload) }.onFailure { it.printStackTrace() }
    }

    internal companion object {
        private const val MAX_KEPT_EVENTS = 1000

        /**
         * One OkHttpClient, created on first use, is shared by every controller that does not pass
         * its own.
         */
        internal val sharedClient: OkHttpClient by lazy { OkHttpClient() }
    }
}
