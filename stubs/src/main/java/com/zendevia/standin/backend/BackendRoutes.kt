/*
 * STAND-IN backend, part of [BackendServer]: the HTTP endpoints. Every answer is computed from the
 * data file and from what earlier requests sent (submitted answers, recorded tracking).
 *
 *   GET  /api/channels/{channel}/feed                      feed of a channel   ?page_size=&page_token=
 *   GET  /api/channels/{channel}/playlists/{playlist}/feed feed of a playlist  ?page_size=&page_token=
 *   GET  /api/dynamic_content_feed                         the feed of ?channel_id= (default: the first channel)
 *   GET  /api/feed_items/{id}                              one video or livestream as a one-item feed
 *   GET  /api/ads                                          ads of ?ad_tag= (all when absent) as feed items (ad service stand-in)
 *   GET  /api/live_streams/{id}/detail                     interactions (with tallies), products, deals, ...
 *   GET  /api/live_streams/{id}/messages                   ?since= (forward) | ?until= (backward; 0.0 = newest)
 *   GET  /api/live_streams/{id}/private_messages           same, for ?guest_id=
 *   GET  /api/live_streams/{id}/actions                    ?since=
 *   GET  /api/interactions/{id}/tally                      poll tally counted from the submissions
 *   POST /api/interactions/{id}/submit_response            {guest_id, value | answers, email?}; 422 when repeated
 *   POST /api/videos/{id}/access, /api/live_streams/{id}/access   ?access_code=; 400 when wrong
 *   POST /_stub/live_streams/{id}/status                   {status, replay?}: changes it, tells the feed sockets
 *   WS   /socket/feed                                      feed-level updates (FeedSocketChannel)
 *   ANY  /api/tracking/..., /track/...                     recorded; GET /_stub/tracking lists them
 *   GET  /media/{file}                                     video, poster, VTT (Range requests served)
 */
package com.zendevia.standin.backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import fi.iki.elonen.NanoHTTPD
import fi.iki.elonen.NanoHTTPD.IHTTPSession
import fi.iki.elonen.NanoHTTPD.Response
import fi.iki.elonen.NanoHTTPD.newFixedLengthResponse
import java.io.ByteArrayInputStream
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

internal class BackendRoutes(private val server: BackendServer) {

    private val data get() = server.data
    val tracking = TrackingLog()

    /** interaction id -> guest id -> submitted body, in arrival order. */
    private val submissions = ConcurrentHashMap<String, MutableMap<String, JsonObject>>()

    private class Call(val session: IHTTPSession, val parts: List<String>) {
        val method: NanoHTTPD.Method get() = session.method
        fun query(name: String): String? = session.parameters[name]?.firstOrNull()
        val body: String by lazy {
            val length = session.headers["content-length"]?.toIntOrNull() ?: 0
            if (length <= 0) "" else session.inputStream.readNBytes(length).toString(Charsets.UTF_8)
        }
    }

    fun handle(session: IHTTPSession): Response {
        val path = session.uri.trimEnd('/')
        val call = Call(session, path.split('/').filter { it.isNotEmpty() })
        // Read the body first, so a kept-alive connection never holds unread bytes.
        call.body
        val p = call.parts
        val get = call.method == NanoHTTPD.Method.GET
        val post = call.method == NanoHTTPD.Method.POST
        return when {
            (p.getOrNull(0) == "api" && p.getOrNull(1) == "tracking") || p.getOrNull(0) == "track" -> track(call)
            p.size == 4 && p[0] == "_stub" && p[1] == "live_streams" && p[3] == "status" && call.method == NanoHTTPD.Method.POST ->
                changeStatus(call, p[2])
            p == listOf("_stub", "tracking") && get -> json(JsonObject().apply { add("entries", tracking.asJson()) })
            p.size == 2 && p[0] == "media" && get -> media(call, p[1])
            p.size == 2 && p[0] == "share" -> text(Response.Status.OK, "Shared item ${p[1]}")
            p == listOf("api", "dynamic_content_feed") && get ->
                feed(call, call.query("channel_id") ?: data.firstChannelId() ?: "", null)
            p == listOf("api", "ads") && get -> ads(call.query("ad_tag"))
            p.size < 3 || p[0] != "api" -> notFound(path)
            p.size == 4 && p[1] == "channels" && p[3] == "feed" && get -> feed(call, p[2], null)
            p.size == 6 && p[1] == "channels" && p[3] == "playlists" && p[5] == "feed" && get -> feed(call, p[2], p[4])
            p.size == 3 && p[1] == "feed_items" && get -> singleItem(p[2])
            p.size == 4 && p[1] == "live_streams" && p[3] == "detail" && get -> detail(p[2])
            p.size == 4 && p[1] == "live_streams" && p[3] == "messages" && get -> messages(call, p[2], "messages")
            p.size == 4 && p[1] == "live_streams" && p[3] == "private_messages" && get -> messages(call, p[2], "private_messages")
            p.size == 4 && p[1] == "live_streams" && p[3] == "actions" && get -> actions(call, p[2])
            p.size == 4 && p[1] == "interactions" && p[3] == "tally" && get -> tally(call, p[2])
            p.size == 4 && p[1] == "interactions" && p[3] == "submit_response" && post -> submit(call, p[2])
            p.size == 4 && p[1] == "videos" && p[3] == "access" && post -> access(call, data.video(p[2]) ?: data.liveStreamOfVideo(p[2]) ?: data.liveStream(p[2]))
            p.size == 4 && p[1] == "live_streams" && p[3] == "access" && post -> access(call, data.liveStream(p[2]))
            else -> notFound(path)
        }
    }

    // ---- feeds ----

    private fun feed(call: Call, channelId: String, playlistId: String?): Response {
        val ids = data.feedIds(channelId, playlistId)
            ?: return notFound("feed ${listOfNotNull(channelId, playlistId).joinToString("/")}")
        val pageSize = call.query("page_size")?.toIntOrNull()?.coerceAtLeast(1) ?: DEFAULT_FEED_PAGE_SIZE
        val start = call.query("page_token")?.toIntOrNull()?.coerceIn(0, ids.size) ?: 0
        val end = minOf(ids.size, start + pageSize)
        val items = JsonArray().also { array ->
            ids.subList(start, end).forEach { id -> data.feedItem(id, ::interactionView)?.let(array::add) }
        }
        return json(JsonObject().apply {
            add("feed_items", items)
            if (end < ids.size) add("next_page", JsonObject().apply { addProperty("page_token", end.toString()) })
        })
    }

    private fun singleItem(id: String): Response {
        val item = data.feedItem(id, ::interactionView) ?: return notFound("feed item $id")
        return json(JsonObject().apply { add("feed_items", JsonArray().apply { add(item) }) })
    }

    private fun ads(adTag: String?): Response =
        json(JsonObject().apply { add("feed_items", JsonArray().also { array -> data.ads(adTag).forEach(array::add) }) })

    // ---- livestreams ----

    private fun detail(id: String): Response {
        val stream = data.liveStream(id) ?: return notFound("live stream $id")
        return json(JsonObject().apply {
            add("disabled_entities", stream.get("disabled_entities") ?: JsonArray())
            add("interactions", data.interactions(stream, ::interactionView))
            add("products", data.products(stream))
            add("deals", stream.get("deals") ?: JsonArray())
            addProperty("chat_in_replay_enabled", stream.get("chat_in_replay_enabled")?.asBoolean ?: false)
            addProperty("scheduled_at", stream.string("scheduled_at"))
            addProperty("started_at", stream.string("started_at"))
            addProperty("video_id", stream.string("video_id") ?: id)
            addProperty("ref_video_id", stream.string("ref_video_id"))
        })
    }

    private fun messages(call: Call, id: String, key: String): Response {
        val stream = data.liveStream(id) ?: return notFound("live stream $id")
        val guest = call.query("guest_id").orEmpty()
        // A private thread written for "{{guest}}" belongs to whichever guest asks.
        val entries = stream.getAsJsonArray(key)?.map { entry ->
            JsonParser.parseString(entry.toString().replace("{{guest}}", guest)).asJsonObject
        }.orEmpty().filter { key == "messages" || it.string("private_thread_owner_id") == guest }
        // Public messages carry the key too (null): the chat history reader requires it.
        entries.forEach { if (!it.has("private_thread_owner_id")) it.add("private_thread_owner_id", com.google.gson.JsonNull.INSTANCE) }
        return json(page(call, entries, "elapsed_time"))
    }

    private fun actions(call: Call, id: String): Response {
        val stream = data.liveStream(id) ?: return notFound("live stream $id")
        return json(page(call, stream.getAsJsonArray("actions")?.map { it.asJsonObject }.orEmpty(), "elapsed_time"))
    }

    /**
     * One page of time-stamped entries: `since` gives the entries after it, oldest first, and
     * `next_page.since`; `until` gives the newest entries before it (0.0: before the end) and
     * `next_page.until` for older ones. No `next_page` once nothing is left.
     */
    private fun page(call: Call, entries: List<JsonObject>, timeKey: String): JsonObject {
        val pageSize = call.query("page_size")?.toIntOrNull()?.coerceAtLeast(1) ?: DEFAULT_PAGE_SIZE
        val sorted = entries.sortedBy { it.double(timeKey) }
        val until = call.query("until")?.toDoubleOrNull()
        val out = JsonObject()
        val nextPage = JsonObject()
        val chosen = if (until != null) {
            val older = sorted.filter { until <= 0.0 || it.double(timeKey) < until }
            older.takeLast(pageSize).also {
                if (older.size > it.size) nextPage.addProperty("until", it.first().double(timeKey))
            }
        } else {
            val since = call.query("since")?.toDoubleOrNull() ?: 0.0
            val newer = sorted.filter { it.double(timeKey) > since || (since <= 0.0 && it.double(timeKey) == 0.0) }
            newer.take(pageSize).also {
                if (newer.size > it.size) nextPage.addProperty("since", it.last().double(timeKey))
            }
        }
        out.add("entries", JsonArray().apply { chosen.forEach(::add) })
        if (nextPage.size() > 0) out.add("next_page", nextPage)
        return out
    }

    /**
     * Changes a livestream's status (body `{"status": "replay", "replay": {...}}`), which later
     * feed pages show, and tells the feed sockets joined to it.
     */
    private fun changeStatus(call: Call, id: String): Response {
        val stream = data.liveStream(id) ?: return notFound("live stream $id")
        val body = runCatching { JsonParser.parseString(call.body).asJsonObject }.getOrNull()
            ?: return error(Response.Status.BAD_REQUEST, "body is not a JSON object")
        body.string("status")?.let { stream.addProperty("status", it) }
        body.get("replay")?.let { stream.add("replay", it) }
        val frame = server.feedSocketChannel.statusFrame(id)!!
        val told = server.feedSocketChannel.broadcast(id, frame)
        return json(frame.apply { addProperty("sockets_told", told) })
    }

    // ---- interactions ----

    /** An interaction as served: a poll carries its tally, counted from the submissions. */
    private fun interactionView(interaction: JsonObject): JsonObject {
        if (interaction.string("interaction_type") != "poll") return interaction
        return interaction.deepCopy().apply { add("tally", pollTally(interaction)) }
    }

    private fun pollTally(poll: JsonObject): JsonObject {
        val counts = LinkedHashMap<String, Int>()
        poll.getAsJsonArray("options")?.forEach { counts[it.asJsonObject.string("text").orEmpty()] = 0 }
        submissions[poll.string("id")]?.values?.forEach { body ->
            body.string("value")?.let { value -> counts.computeIfPresent(value) { _, n -> n + 1 } }
        }
        return JsonObject().apply {
            counts.forEach { (text, n) -> addProperty(text, n) }
            addProperty("total", counts.values.sum())
        }
    }

    private fun tally(call: Call, id: String): Response {
        if (!authorized(call)) return unauthorized()
        val interaction = data.interaction(id) ?: return notFound("interaction $id")
        if (interaction.string("interaction_type") != "poll") return error(Response.Status.BAD_REQUEST, "interaction $id has no tally")
        return json(JsonObject().apply { add("tally", pollTally(interaction)) })
    }

    private fun submit(call: Call, id: String): Response {
        if (!authorized(call)) return unauthorized()
        val interaction = data.interaction(id) ?: return notFound("interaction $id")
        val body = runCatching { JsonParser.parseString(call.body).asJsonObject }.getOrNull()
            ?: return error(Response.Status.BAD_REQUEST, "body is not a JSON object")
        val guest = body.string("guest_id")?.takeIf { it.isNotBlank() }
            ?: return error(Response.Status.BAD_REQUEST, "guest_id missing")
        val type = interaction.string("interaction_type")
        when (type) {
            "poll" -> {
                val options = interaction.getAsJsonArray("options").map { it.asJsonObject.string("text") }
                if (body.string("value") !in options) return error(Response.Status.BAD_REQUEST, "value is not an option")
            }
            "trivia_giveaway" -> if (body.get("answers")?.isJsonArray != true || body.string("email").isNullOrBlank()) {
                return error(Response.Status.BAD_REQUEST, "answers and email required")
            }
            else -> if (body.string("value") == null && body.string("email") == null) {
                return error(Response.Status.BAD_REQUEST, "value missing")
            }
        }
        val answers = submissions.computeIfAbsent(id) { ConcurrentHashMap() }
        if (answers.putIfAbsent(guest, body) != null) return error(UNPROCESSABLE, "guest $guest already answered $id")
        return json(JsonObject().apply {
            addProperty("id", id)
            addProperty("responses", answers.size)
            if (type == "poll") add("tally", pollTally(interaction))
            if (type == "trivia_giveaway") addProperty("correct_answers", correctAnswers(interaction, body))
        })
    }

    private fun correctAnswers(trivia: JsonObject, body: JsonObject): Int {
        val sets = trivia.getAsJsonArray("option_sets")?.associate { set ->
            val o = set.asJsonObject
            o.string("id") to o.getAsJsonArray("options").map { it.asJsonObject }
        }.orEmpty()
        return body.getAsJsonArray("answers").count { a ->
            val answer = a.asJsonObject
            sets[answer.string("option_set_id")]?.any { it.string("text") == answer.string("answer") && it.get("is_correct")?.asBoolean == true } == true
        }
    }

    private fun authorized(call: Call): Boolean =
        call.session.headers["authorization"]?.startsWith("Bearer ") == true

    // ---- access codes ----

    private fun access(call: Call, item: JsonObject?): Response {
        item ?: return notFound("item")
        val expected = data.accessCode(item) ?: return json(JsonObject().apply { addProperty("access", "open") })
        return if (call.query("access_code") == expected) {
            json(JsonObject().apply { addProperty("access", "granted") })
        } else {
            error(Response.Status.BAD_REQUEST, "wrong access code")
        }
    }

    // ---- tracking ----

    private fun track(call: Call): Response {
        val count = tracking.record(call.method.name, call.session.uri, call.session.queryParameterString, call.body)
        return json(JsonObject().apply { addProperty("received", count) })
    }

    // ---- media ----

    private fun media(call: Call, name: String): Response {
        val bytes = BackendData.media(name) ?: return notFound("media $name")
        val mime = when (name.substringAfterLast('.')) {
            "mp4" -> "video/mp4"
            "vtt" -> "text/vtt; charset=utf-8"
            "jpg" -> "image/jpeg"
            else -> "application/octet-stream"
        }
        val range = call.session.headers["range"]?.removePrefix("bytes=")?.split('-')
        val first = range?.getOrNull(0)?.toLongOrNull()
        if (first == null || first >= bytes.size) {
            return newFixedLengthResponse(Response.Status.OK, mime, ByteArrayInputStream(bytes), bytes.size.toLong())
                .apply { addHeader("Accept-Ranges", "bytes") }
        }
        val last = (range.getOrNull(1)?.toLongOrNull() ?: (bytes.size - 1L)).coerceAtMost(bytes.size - 1L)
        val length = last - first + 1
        return newFixedLengthResponse(
            Response.Status.PARTIAL_CONTENT, mime,
            ByteArrayInputStream(bytes, first.toInt(), length.toInt()), length,
        ).apply {
            addHeader("Accept-Ranges", "bytes")
            addHeader("Content-Range", "bytes $first-$last/${bytes.size}")
        }
    }

    // ---- answers ----

    private fun json(body: JsonObject): Response =
        newFixedLengthResponse(Response.Status.OK, JSON, body.toString().replace("{{base}}", server.baseUrl))

    private fun text(status: Response.IStatus, message: String): Response =
        newFixedLengthResponse(status, NanoHTTPD.MIME_PLAINTEXT, message)

    private fun error(status: Response.IStatus, message: String): Response =
        newFixedLengthResponse(status, JSON, JsonObject().apply { addProperty("error", message) }.toString())

    private fun notFound(what: String) = error(Response.Status.NOT_FOUND, "not found: $what")

    private fun unauthorized() = error(Response.Status.UNAUTHORIZED, "missing guest token")

    companion object {
        const val DEFAULT_FEED_PAGE_SIZE = 4
        const val DEFAULT_PAGE_SIZE = 20
        private const val JSON = "application/json; charset=utf-8"
        private val UNPROCESSABLE = HttpStatus(422, "Unprocessable Entity")
    }
}

/** What the tracking endpoints received. */
class TrackingLog {
    class Entry(val method: String, val path: String, val query: String?, val body: String, val receivedAtMillis: Long)

    private val entries = CopyOnWriteArrayList<Entry>()

    val all: List<Entry> get() = entries.toList()

    /** Records one request and returns how many were received so far. */
    fun record(method: String, path: String, query: String?, body: String): Int {
        entries.add(Entry(method, path, query, body, System.currentTimeMillis()))
        return entries.size
    }

    fun asJson(): JsonArray = JsonArray().also { array ->
        entries.forEach { e ->
            array.add(JsonObject().apply {
                addProperty("method", e.method)
                addProperty("path", e.path)
                addProperty("query", e.query)
                add("body", runCatching { JsonParser.parseString(e.body) }.getOrNull()?.takeUnless { e.body.isBlank() } ?: com.google.gson.JsonPrimitive(e.body))
                addProperty("received_at", e.receivedAtMillis)
            })
        }
    }
}
