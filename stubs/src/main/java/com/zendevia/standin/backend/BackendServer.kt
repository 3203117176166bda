/*
 * STAND-IN for the backend of the video SDK: one small HTTP server on 127.0.0.1 and a free port,
 * serving what the player code requests (feeds, livestream details/messages/actions,
 * interactions, access codes, tracking, media) from the data file `backend/data.json`
 * (stubs/src/main/resources). Its answers are computed from what it receives (tallies from the
 * submitted answers, access checks against the data file, pages from the query). It is not the
 * real service; runs and tests point the network module here through [ApiBaseUrl.PROPERTY].
 *
 * Websocket channels (e.g. the livestream connection) share this port: register one with
 * [registerWebSocketChannel] before or after [start]; a websocket request whose path starts with
 * the channel's prefix is handed to it.
 */
package com.zendevia.standin.backend

import com.zendevia.network.http.ApiBaseUrl
import fi.iki.elonen.NanoHTTPD
import fi.iki.elonen.NanoWSD
import java.util.concurrent.ConcurrentHashMap

class BackendServer(
    val data: BackendData = BackendData.load(),
    port: Int = 0,
) : NanoWSD(HOST, port) {

    private val webSocketChannels = ConcurrentHashMap<String, (IHTTPSession) -> WebSocket>()
    private val routes = BackendRoutes(this)

    /** The feed-level websocket channel (livestream status updates). */
    val feedSocketChannel = FeedSocketChannel(data)

    init {
        registerWebSocketChannel(FeedSocketChannel.PATH, feedSocketChannel::open)
    }

    /** The livestream channel's websocket ([LivestreamChannelServer]). */
    val livestreamChannels = LivestreamChannelServer(this)

    /** What the tracking endpoint received, oldest first. */
    val tracking: TrackingLog get() = routes.tracking

    /** "http://127.0.0.1:<port>", valid once started. */
    val baseUrl: String get() = "http://$HOST:$listeningPort"

    /**
     * Hands websocket requests whose path starts with [pathPrefix] to [factory]. Used by the
     * livestream connection's stand-in channel; requests matching no channel get 404.
     */
    fun registerWebSocketChannel(pathPrefix: String, factory: (IHTTPSession) -> WebSocket) {
        webSocketChannels[pathPrefix] = factory
    }

    /** Starts on a daemon thread and sets the network module's base address to this server. */
    fun startAndPointNetworkHere(): BackendServer {
        // No read timeout: websockets stay open while idle.
        start(0, true)
        System.setProperty(ApiBaseUrl.PROPERTY, baseUrl)
        return this
    }

    override fun serve(session: IHTTPSession): Response {
        if (isWebsocketRequested(session) && channelFor(session.uri) == null) {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "no websocket channel at ${session.uri}")
        }
        return super.serve(session)
    }

    override fun openWebSocket(handshake: IHTTPSession): WebSocket =
        channelFor(handshake.uri)!!.invoke(handshake)

    override fun serveHttp(session: IHTTPSession): Response = try {
        routes.handle(session)
    } catch (e: Exception) {
        newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, e.toString())
    }

    private fun channelFor(uri: String): ((IHTTPSession) -> WebSocket)? =
        webSocketChannels.entries.filter { uri.startsWith(it.key) }.maxByOrNull { it.key.length }?.value

    companion object {
        const val HOST = "127.0.0.1"

        /** Starts a server on a free port with the bundled data file and points the network module at it. */
        @JvmStatic
        fun startLocal(): BackendServer = BackendServer().startAndPointNetworkHere()

        /** Runs the stand-in on its own (port from the first argument, else a free one) until killed. */
        @JvmStatic
        fun main(args: Array<String>) {
            val server = BackendServer(port = args.firstOrNull()?.toInt() ?: 0)
            server.start(0, false)
            println("Backend stand-in listening on ${server.baseUrl}")
        }
    }
}

/** A status NanoHTTPD has no constant for (422 Unprocessable Entity, ...). */
internal class HttpStatus(private val code: Int, private val text: String) : NanoHTTPD.Response.IStatus {
    override fun getDescription(): String = "$code $text"
    override fun getRequestStatus(): Int = code
}
