/*
 * STAND-IN backend, part of [BackendServer]: the livestream channel, a websocket at
 * `/api/live_streams/{id}/channel` on the same port. Frames are JSON objects. A client sends
 * `{ref, type, payload}` and gets `{type: "reply", ref, status: "ok"|"error", payload, error}`;
 * the server pushes `{type, payload}`.
 *
 *   join {livestream_id, guest_id, username?}   -> `state` (the livestream's current state), reply
 *   leave                                       -> viewer count to the others
 *   chat_message {id, text}                     -> `chat_message` to every client of the channel
 *   replay_chat_message {id, text, elapsed_time, latency?}  (same)
 *   heart {count?}                              -> `heart` {batch_count, total_count} to every client
 *   poll_vote {id, option}                      -> reply {tally}; `highlight_entity` with the tally
 *                                                  when the poll is highlighted
 *   question_answer {id, answer, email?}, giveaway_entry {id, email, name}
 *   update_username {username}                  -> reply {username}; `username` to that client
 * A guest answering a poll, question or giveaway twice gets the error "Already responded".
 *
 * The state comes from the livestream of the data file (status, announcement, products,
 * interactions, disabled entities) and its `channel` object (switches, heart total, highlighted
 * entities, pinned message, streamers). Its `timeline` ([{at_ms, type, payload}]) is pushed to the
 * channel from its first join on, changing the state as the host would; [push] does the same for
 * one event at once.
 */
package com.zendevia.standin.backend

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import fi.iki.elonen.NanoHTTPD.IHTTPSession
import fi.iki.elonen.NanoWSD
import fi.iki.elonen.NanoWSD.WebSocketFrame
import java.io.IOException
import java.time.Instant
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

class LivestreamChannelServer(private val server: BackendServer) {

    private val channels = ConcurrentHashMap<String, Channel>()
    private val scheduler = Executors.newSingleThreadScheduledExecutor { Thread(it, "livestream-channel").apply { isDaemon = true } }

    init {
        server.registerWebSocketChannel(PATH_PREFIX) { Client(it) }
        // The server closes sockets idle for its read timeout: keep them busy.
        scheduler.scheduleWithFixedDelay({ channels.values.forEach { it.pingAll() } }, 2, 2, TimeUnit.SECONDS)
    }

    /** Pushes one host-side event (as a timeline entry would) to the channel of [livestreamId]. */
    fun push(livestreamId: String, type: String, payload: JsonObject) {
        channel(livestreamId)?.hostEvent(type, payload)
    }

    /** Closes every connection of the channel, as a network loss would. */
    fun dropConnections(livestreamId: String) {
        channel(livestreamId)?.members?.forEach { runCatching { it.close(WebSocketFrame.CloseCode.GoingAway, "dropped", false) } }
    }

    private fun channel(id: String): Channel? =
        channels[id] ?: server.data.liveStream(id)?.let { stream -> channels.computeIfAbsent(id) { Channel(id, stream) } }

    private inner class Client(handshake: IHTTPSession) : NanoWSD.WebSocket(handshake) {
        private val livestreamId = handshake.uri.removePrefix(PATH_PREFIX).substringBefore('/')
        var channel: Channel? = null
        var guestId = ""
        var username = ""

        override fun onOpen() {}

        override fun onClose(code: WebSocketFrame.CloseCode?, reason: String?, initiatedByRemote: Boolean) {
            channel?.leave(this)
        }

        override fun onMessage(frame: WebSocketFrame) {
            val message = runCatching { JsonParser.parseString(frame.textPayload).asJsonObject }.getOrNull() ?: return
            val ref = message.string("ref")
            val payload = message.get("payload")?.takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject()
            val type = message.string("type")
            val answer = if (type == "join") join(payload) else channel?.handle(this, type, payload) ?: Answer.error("Not joined")
            if (ref != null && type != "leave") {
                sendJson(JsonObject().apply {
                    addProperty("type", "reply")
                    addProperty("ref", ref)
                    addProperty("status", if (answer.error == null) "ok" else "error")
                    add("payload", answer.payload)
                    answer.error?.let { addProperty("error", it) }
                })
            }
        }

        private fun join(payload: JsonObject): Answer {
            val joined = channel(payload.string("livestream_id") ?: livestreamId) ?: return Answer.error("Unknown livestream")
            guestId = payload.string("guest_id").orEmpty()
            channel = joined
            joined.join(this, payload.string("username"))
            return Answer.ok()
        }

        override fun onPong(pong: WebSocketFrame?) {}

        override fun onException(exception: IOException?) {}

        fun sendJson(message: JsonObject) {
            runCatching { send(message.toString().replace("{{base}}", server.baseUrl)) }
        }

        fun push(type: String, payload: JsonElement) = sendJson(JsonObject().apply {
            addProperty("type", type)
            add("payload", payload)
        })
    }

    private class Answer(val payload: JsonObject, val error: String?) {
        companion object {
            fun ok(payload: JsonObject = JsonObject()) = Answer(payload, null)
            fun error(cause: String) = Answer(JsonObject(), cause)
        }
    }

    private inner class Channel(private val id: String, private val stream: JsonObject) {
        val members = CopyOnWriteArrayList<Client>()
        private val settings = stream.getAsJsonObject("channel") ?: JsonObject()
        private val interactions = server.data.interactions(stream) { it }.map { it.asJsonObject }.toMutableList()
        private var status = stream.string("status") ?: "active"
        private var announcement = stream.string("announcement")
        private var pinned: JsonElement = settings.get("pinned_message") ?: JsonNull.INSTANCE
        private var heartTotal = settings.get("heart_total")?.asInt ?: 0
        private val highlighted = settings.getAsJsonArray("highlighted")?.map { it.asJsonObject }.orEmpty().toMutableList()
        private val disabled = stream.getAsJsonArray("disabled_entities")?.map { it.asJsonObject }.orEmpty().toMutableList()
        private val streamers = settings.getAsJsonArray("streamers")?.map { it.asJsonObject }.orEmpty().toMutableList()
        private val switches = listOf("chat_enabled", "heart_count_enabled", "viewer_count_enabled", "transcription_enabled")
            .associateWith { settings.get(it)?.asBoolean ?: (it != "transcription_enabled") }.toMutableMap()

        /** interaction id -> guest id -> answer. */
        private val responses = ConcurrentHashMap<String, MutableMap<String, String>>()
        private val openedAt = System.currentTimeMillis()
        private val historyEnd = stream.getAsJsonArray("messages")?.maxOfOrNull { it.double("elapsed_time") } ?: 0.0
        private var timelineStarted = false

        @Synchronized
        fun join(client: Client, requested: String?) {
            members.remove(client)
            val wanted = requested?.trim().orEmpty()
            val base = wanted.ifEmpty { "guest-" + client.guestId.ifEmpty { "viewer" }.takeLast(4) }
            var name = base
            var n = 2
            while (taken(name, client)) name = base + "_" + n++
            client.username = name
            members.add(client)
            client.push("state", state(client, wanted))
            broadcastViewerCount()
            if (!timelineStarted) {
                timelineStarted = true
                settings.getAsJsonArray("timeline")?.forEach { entry ->
                    val e = entry.asJsonObject
                    scheduler.schedule({ hostEvent(e.string("type").orEmpty(), e.getAsJsonObject("payload") ?: JsonObject()) },
                        e.get("at_ms")?.asLong ?: 0L, TimeUnit.MILLISECONDS)
                }
            }
        }

        @Synchronized
        fun leave(client: Client) {
            if (members.remove(client)) broadcastViewerCount()
        }

        fun pingAll() = members.forEach { runCatching { it.ping(byteArrayOf(1)) } }

        private fun taken(name: String, client: Client) = members.any { it !== client && it.username.equals(name, ignoreCase = true) }

        private fun state(client: Client, wanted: String) = JsonObject().apply {
            addProperty("status", status)
            add("provider_payload", stream.getAsJsonObject("provider")?.get("payload") ?: JsonNull.INSTANCE)
            switches.forEach { (key, on) -> addProperty(key, on) }
            addProperty("heart_total", heartTotal)
            addProperty("viewer_count", members.size)
            addProperty("announcement", announcement)
            add("pinned_message", pinned)
            add("products", server.data.products(stream))
            listOf("poll" to "polls", "question" to "questions", "giveaway" to "giveaways", "link" to "links",
                "trivia_giveaway" to "trivia_giveaways").forEach { (type, key) ->
                add(key, JsonArray().apply { interactions.filter { it.string("interaction_type") == type }.forEach { add(view(it)) } })
            }
            add("highlighted", JsonArray().apply { highlighted.forEach { add(withTally(it)) } })
            add("disabled", JsonArray().apply { disabled.forEach(::add) })
            add("streamers", JsonArray().apply { streamers.forEach(::add) })
            add("username", usernameJson(client.username, wanted))
        }

        private fun usernameJson(name: String, wanted: String) = JsonObject().apply {
            addProperty("username", name)
            val same = wanted.isEmpty() || wanted == name
            addProperty("is_same", same)
            if (!same) {
                addProperty("error", "Username already taken")
                addProperty("error_username", wanted)
            }
        }

        @Synchronized
        fun handle(client: Client, type: String?, p: JsonObject): Answer = when (type) {
            "leave" -> Answer.ok().also { leave(client) }
            "chat_message", "replay_chat_message" -> chat(client, p, if (type == "chat_message") null else p.get("elapsed_time")?.asDouble)
            "heart" -> {
                val count = p.get("count")?.asInt?.coerceIn(1, 50) ?: 1
                heartTotal += count
                broadcast("heart", JsonObject().apply { addProperty("batch_count", count); addProperty("total_count", heartTotal) })
                Answer.ok()
            }
            "poll_vote" -> vote(client, p)
            "question_answer" -> respond(client, p, "question") { question ->
                when {
                    p.string("answer").isNullOrBlank() -> "Answer required"
                    question.string("collect_email") == "required" && p.string("email").isNullOrBlank() -> "Email required"
                    else -> null
                }
            }
            "giveaway_entry" -> respond(client, p, "giveaway") {
                if (p.string("email").isNullOrBlank() || p.string("name").isNullOrBlank()) "Email and name required" else null
            }
            "update_username" -> rename(client, p.string("username")?.trim().orEmpty())
            else -> Answer.error("Unknown message $type")
        }

        private fun chat(client: Client, p: JsonObject, elapsed: Double?): Answer {
            val text = p.string("text").orEmpty()
            if (switches["chat_enabled"] != true) return Answer.error("Chat is disabled")
            if (text.isEmpty()) return Answer.error("Empty message")
            val message = JsonObject().apply {
                addProperty("id", p.string("id") ?: java.util.UUID.randomUUID().toString())
                addProperty("elapsed_time", elapsed ?: (historyEnd + (System.currentTimeMillis() - openedAt) / 1000.0))
                addProperty("inserted_at", Instant.now().toString())
                addProperty("username", client.username)
                addProperty("user_type", "viewer")
                addProperty("text", text)
            }
            broadcast("chat_message", message)
            return Answer.ok(message)
        }

        private fun vote(client: Client, p: JsonObject): Answer {
            val poll = interaction(p.string("id"), "poll") ?: return Answer.error("Unknown poll")
            val option = p.string("option")
            if (poll.getAsJsonArray("options").none { it.asJsonObject.string("text") == option }) return Answer.error("Unknown option")
            val votes = responses.computeIfAbsent(poll.string("id")!!) { LinkedHashMap() }
            if (votes.containsKey(voter(client))) return Answer.error(ALREADY_RESPONDED)
            votes[voter(client)] = option!!
            val tally = tally(poll)
            highlighted.firstOrNull { it.string("entity_id") == poll.string("id") }?.let {
                broadcast("highlight_entity", JsonObject().apply { add("entities", JsonArray().apply { add(withTally(it)) }) })
            }
            return Answer.ok(JsonObject().apply { add("tally", tally) })
        }

        private fun respond(client: Client, p: JsonObject, type: String, check: (JsonObject) -> String?): Answer {
            val interaction = interaction(p.string("id"), type) ?: return Answer.error("Unknown $type")
            check(interaction)?.let { return Answer.error(it) }
            val answers = responses.computeIfAbsent(interaction.string("id")!!) { LinkedHashMap() }
            if (answers.containsKey(voter(client))) return Answer.error(ALREADY_RESPONDED)
            answers[voter(client)] = p.toString()
            return Answer.ok(JsonObject().apply { addProperty("responses", answers.size) })
        }

        private fun rename(client: Client, wanted: String): Answer {
            if (wanted.isEmpty() || wanted.length > 30) return Answer.error("Invalid username")
            if (taken(wanted, client)) return Answer.error("Username already taken")
            client.username = wanted
            client.push("username", usernameJson(wanted, wanted))
            return Answer.ok(JsonObject().apply { addProperty("username", wanted) })
        }

        private fun voter(client: Client) = client.guestId.ifEmpty { "socket-" + System.identityHashCode(client) }

        private fun interaction(id: String?, type: String) =
            interactions.firstOrNull { it.string("id") == id && it.string("interaction_type") == type }

        private fun tally(poll: JsonObject) = JsonObject().apply {
            val votes = responses[poll.string("id")].orEmpty().values
            poll.getAsJsonArray("options").forEach { option ->
                val text = option.asJsonObject.string("text").orEmpty()
                addProperty(text, votes.count { it == text })
            }
            addProperty("total", votes.size)
        }

        private fun view(interaction: JsonObject) =
            if (interaction.string("interaction_type") == "poll") interaction.deepCopy().apply { add("tally", tally(interaction)) } else interaction

        private fun withTally(entity: JsonObject): JsonObject {
            if (entity.string("entity_type") != "poll") return entity
            val poll = interaction(entity.string("entity_id"), "poll") ?: return entity
            return entity.deepCopy().apply { add("tally", tally(poll)) }
        }

        /**
         * A host-side event: kept in the state, then sent to every client. `entity_created` may
         * name an interaction of the data file (`interaction`) instead of inlining it.
         */
        @Synchronized
        fun hostEvent(type: String, payload: JsonObject) {
            var out = payload
            val entities = payload.getAsJsonArray("entities")?.map { it.asJsonObject }.orEmpty()
            fun same(a: JsonObject, b: JsonObject) = a.string("entity_id") == b.string("entity_id") && a.string("entity_type") == b.string("entity_type")
            when (type) {
                "status" -> status = payload.string("status") ?: status
                "announcement" -> announcement = payload.string("text")
                "pin_message" -> pinned = payload
                "unpin_message" -> pinned = JsonNull.INSTANCE
                "highlight_entity" -> entities.forEach { e ->
                    // One poll, question, giveaway or trivia at a time; products and links add up.
                    val single = e.string("entity_type") !in listOf("product", "link")
                    highlighted.removeAll { same(it, e) || (single && it.string("entity_type") == e.string("entity_type")) }
                    highlighted.add(e)
                }
                "unhighlight_entity" -> highlighted.removeAll { h -> entities.any { same(h, it) } }
                "disable_entity" -> disabled.addAll(entities.filter { e -> disabled.none { same(it, e) } })
                "enable_entity" -> disabled.removeAll { d -> entities.any { same(d, it) } }
                "streamer_join" -> payload.getAsJsonObject("streamer")?.let(streamers::add)
                "streamer_leave" -> streamers.removeAll { it.get("uid") == payload.getAsJsonObject("streamer")?.get("uid") }
                "entity_created" -> {
                    val entity = payload.getAsJsonObject("entity") ?: payload.string("interaction")?.let { server.data.interaction(it) } ?: return
                    if (interactions.none { it.string("id") == entity.string("id") }) interactions.add(entity)
                    out = JsonObject().apply {
                        addProperty("entity_type", entity.string("interaction_type") ?: payload.string("entity_type"))
                        add("entity", view(entity))
                    }
                }
                else -> switches.keys.firstOrNull { it == type }?.let { switches[it] = payload.get("enabled")?.asBoolean ?: true }
            }
            if (type == "highlight_entity" || type == "unhighlight_entity") out = JsonObject().apply { add("entities", JsonArray().apply { entities.forEach { add(withTally(it)) } }) }
            broadcast(type, out)
        }

        private fun broadcastViewerCount() = broadcast("viewer_count", JsonObject().apply { addProperty("viewer_count", members.size) })

        private fun broadcast(type: String, payload: JsonObject) = members.forEach { it.push(type, payload) }
    }

    companion object {
        const val PATH_PREFIX = "/api/live_streams/"
        const val ALREADY_RESPONDED = "Already responded"
    }
}
