/*
 * Supplies the shared pieces the channel's data sources build on: the listener and reply types the
 * controller uses, a flow factory that replays its latest value, and tolerant JSON readers. The
 * readers treat a missing key and a JSON null alike. They fall back to null, a default number or
 * an empty collection. Entity and poll tally parsing turns channel objects into LivestreamEntity
 * and LivestreamPollTally values and skips entries it does not recognise.
 */
package com.zendevia.channelconn

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.zendevia.channelconn.poll.LivestreamPollTally
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * A data source's view of the channel: the snapshot sent on every join, then each event.
 */
internal interface ChannelListener {
    /**
     * Both callbacks default to doing nothing, so a data source overrides only the one it needs.
     */
    fun onState(state: JsonObject) {}
    fun onEvent(type: String, payload: JsonObject) {}
}

/**
 * The server's answer to one sent message.
 */
internal sealed class ChannelReply {
    /**
     * Ok and Error come from a reply frame. TimeOut and NoConnection are produced locally by the
     * controller.
     */
    data class Ok(val payload: JsonObject) : ChannelReply()
    data class Error(val cause: String) : ChannelReply()
    object TimeOut : ChannelReply()
    object NoConnection : ChannelReply()
}

/**
 * A hot flow that replays its latest value to new collectors and never suspends the socket thread.
 */
internal fun <T> latestEventFlow(): MutableSharedFlow<T> =
    MutableSharedFlow(replay = 1, extraBufferCapacity = 256, onBufferOverflow = BufferOverflow.DROP_OLDEST)

/**
 * Gson returns JsonNull for an explicit null. Mapping that to Kotlin null lets every reader below
 * treat "key": null the same as a missing key.
 */
internal fun JsonObject.element(key: String): JsonElement? = get(key)?.takeUnless { it.isJsonNull }

/**
 * Only primitives are read as strings, so an object or array under the key yields null.
 */
internal fun JsonObject.str(key: String): String? = element(key)?.takeIf { it.isJsonPrimitive }?.asString

/**
 * A missing or null key gives the default. For example, int("n") on {"n": null} returns 0.
 */
internal fun JsonObject.int(key: String, default: Int = 0): Int = element(key)?.asInt ?: default

internal fun JsonObject.long(key: String, default: Long = 0): Long = element(key)?.asLong ?: default

internal fun JsonObject.double(key: String, default: Double = 0.0): Double = element(key)?.asDouble ?: default

/**
 * Returns null when the key is missing or null, so callers pick their own default, as the chat
 * source does with ?: true.
 */
internal fun JsonObject.bool(key: String): Boolean? = element(key)?.asBoolean

internal fun JsonObject.obj(key: String): JsonObject? = element(key)?.takeIf { it.isJsonObject }?.asJsonObject

/**
 * Returns a fresh empty array when the key is missing, null or not an array, so callers can
 * iterate without checks.
 */
internal fun JsonObject.array(key: String): JsonArray = element(key)?.takeIf { it.isJsonArray }?.asJsonArray ?: JsonArray()

/**
 * Items that are not objects are dropped. For example, [{...}, 3, null] yields a single object.
 */
internal fun JsonObject.objects(key: String): List<JsonObject> = array(key).filter { it.isJsonObject }.map { it.asJsonObject }

/**
 * Unlike array, this returns null for a missing key, and GiveawayEntity uses that null for an open
 * giveaway. Null items inside the array are dropped.
 */
internal fun JsonObject.strings(key: String): List<String>? =
    element(key)?.takeIf { it.isJsonArray }?.asJsonArray?.filter { !it.isJsonNull }?.map { it.asString }

/**
 * Builds a payload from pairs and picks the Gson property kind from each value's runtime type. For
 * example, a Double becomes a JSON number, and any other object is written as its toString().
 */
internal fun jsonOf(vararg pairs: Pair<String, Any?>): JsonObject = JsonObject().apply {
    pairs.forEach { (key, value) ->
        when (value) {
            // Gson stores a null value as JsonNull, so the key is still sent, as an explicit null.
            // For example, an unknown latency is sent this way.
            null -> add(key, null)
            is String -> addProperty(key, value)
            is Number -> addProperty(key, value)
            is Boolean -> addProperty(key, value)
            is JsonElement -> add(key, value)
            else -> addProperty(key, value.toString())
        }
    }
}

/**
 * `{entity_id, entity_type, tally?, winners?}` as the channel and the details API write an entity.
 */
internal fun JsonObject.toLivestreamEntity(): LivestreamEntity? {
    // An entity with no id is skipped entirely, whatever its type.
    val id = str("entity_id") ?: return null
    // An unknown type gives null, so entities() drops it. Absent winners stay null for a giveaway
    // but become an empty list for a trivia giveaway.
    return when (str("entity_type")) {
        "product" -> LivestreamEntity.ProductEntity(id)
        "poll" -> LivestreamEntity.PollEntity(id, obj("tally")?.toPollTally())
        "question" -> LivestreamEntity.QuestionEntity(id)
        "link" -> LivestreamEntity.LinkEntity(id)
        "giveaway" -> LivestreamEntity.GiveawayEntity(id, strings("winners"))
        "trivia_giveaway" -> LivestreamEntity.TriviaGiveawayEntity(id, strings("winners").orEmpty())
        "trivia_giveaway_questions" -> LivestreamEntity.TriviaGiveawayQuestionEntity(id)
        "trivia_giveaway_answers" -> LivestreamEntity.TriviaGiveawayRevealAnswerEntity(id)
        else -> null
    }
}

/**
 * The entities of a highlight, enable or state list payload.
 */
internal fun JsonObject.entities(key: String = "entities"): List<LivestreamEntity> =
    objects(key).mapNotNull { it.toLivestreamEntity() }

/**
 * `{"<option text>": votes, ..., "total": votes}`.
 */
internal fun JsonObject.toPollTally(): LivestreamPollTally = LivestreamPollTally(
    optionTally = entrySet().filter { it.key != "total" && !it.value.isJsonNull }.associate { it.key to it.value.asInt },
    total = int("total"),
)
