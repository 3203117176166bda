/*
 * STAND-IN backend, part of [BackendServer]: the data file it serves (`backend/data.json` and the
 * files of `backend/media/` on the class path, from stubs/src/main/resources).
 */
package com.zendevia.standin.backend

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser

class BackendData(private val root: JsonObject) {

    private fun list(name: String): List<JsonObject> =
        root.getAsJsonArray(name)?.map { it.asJsonObject }.orEmpty()

    private fun byId(name: String, id: String, idKey: String = "id"): JsonObject? =
        list(name).firstOrNull { it.string(idKey) == id }

    fun channel(id: String): JsonObject? = byId("channels", id)

    fun firstChannelId(): String? = list("channels").firstOrNull()?.string("id")

    fun playlist(channelId: String, playlistId: String): JsonObject? =
        channel(channelId)?.getAsJsonArray("playlists")?.map { it.asJsonObject }
            ?.firstOrNull { it.string("id") == playlistId }

    fun video(id: String): JsonObject? = byId("videos", id)

    fun liveStream(id: String): JsonObject? = byId("live_streams", id)

    /** The livestream whose `video_id` is [videoId] (the access gate asks under the video id). */
    fun liveStreamOfVideo(videoId: String): JsonObject? = list("live_streams").firstOrNull { it.string("video_id") == videoId }

    fun product(id: String): JsonObject? = byId("products", id, "product_id")

    fun interaction(id: String): JsonObject? = byId("interactions", id)

    /** The ads of [adTag] (every ad when null), as feed items of type "video". */
    fun ads(adTag: String?): List<JsonObject> =
        list("ads").filter { adTag == null || it.string("ad_tag") == adTag }
            .map { ad -> ad.deepCopy().apply { remove("ad_tag"); addProperty("type", "video") } }

    /** Access code of a video or livestream, null when it has none. */
    fun accessCode(item: JsonObject?): String? = item?.string("access_code")

    /** Ids of the channel's own feed, or of one of its playlists. */
    fun feedIds(channelId: String, playlistId: String?): List<String>? {
        val source = if (playlistId == null) channel(channelId) else playlist(channelId, playlistId)
        val key = if (playlistId == null) "feed" else "items"
        return source?.getAsJsonArray(key)?.map { it.asString }
    }

    /**
     * One feed item as served: `type` ("video" or "live_stream"), products and interactions
     * inlined, a livestream's trailer inlined as a video; the access code itself left out
     * (`requires_access_code` instead) and the livestream's chat, actions and deals left to their
     * own endpoints.
     */
    fun feedItem(id: String, interactionView: (JsonObject) -> JsonObject): JsonObject? {
        video(id)?.let { return renderVideo(it, interactionView).apply { addProperty("type", "video") } }
        val stream = liveStream(id) ?: return null
        val out = stream.deepCopy()
        listOf("messages", "private_messages", "actions", "deals", "disabled_entities", "access_code").forEach { out.remove(it) }
        out.addProperty("type", "live_stream")
        out.addProperty("requires_access_code", accessCode(stream) != null)
        out.add("products", products(stream))
        out.add("interactions", interactions(stream, interactionView))
        out.add("key_moments", JsonArray().also { moments ->
            stream.getAsJsonArray("key_moments")?.forEach { m ->
                val moment = m.asJsonObject.deepCopy()
                moment.add("product", product(moment.string("product").orEmpty()) ?: JsonNull.INSTANCE)
                moments.add(moment)
            }
        })
        val trailer = stream.string("trailer")?.let { video(it) }
        out.add("trailer", trailer?.let { renderVideo(it, interactionView) } ?: JsonNull.INSTANCE)
        return out
    }

    private fun renderVideo(video: JsonObject, interactionView: (JsonObject) -> JsonObject): JsonObject {
        val out = video.deepCopy()
        out.remove("access_code")
        out.addProperty("requires_access_code", accessCode(video) != null)
        out.add("products", products(video))
        out.add("interactions", interactions(video, interactionView))
        return out
    }

    fun products(item: JsonObject): JsonArray = JsonArray().also { array ->
        item.getAsJsonArray("products")?.forEach { id -> product(id.asString)?.let(array::add) }
    }

    fun interactions(item: JsonObject, interactionView: (JsonObject) -> JsonObject): JsonArray = JsonArray().also { array ->
        item.getAsJsonArray("interactions")?.forEach { id -> interaction(id.asString)?.let { array.add(interactionView(it)) } }
    }

    companion object {
        const val RESOURCE = "/backend/data.json"
        const val MEDIA_DIR = "/backend/media/"

        fun load(resource: String = RESOURCE): BackendData {
            val text = BackendData::class.java.getResourceAsStream(resource)?.use { it.readBytes().toString(Charsets.UTF_8) }
                ?: error("data file $resource not on the class path")
            return BackendData(JsonParser.parseString(text).asJsonObject)
        }

        /** Bytes of `backend/media/<name>`, null when absent. */
        fun media(name: String): ByteArray? {
            if (name.contains("..") || name.contains('/')) return null
            return BackendData::class.java.getResourceAsStream(MEDIA_DIR + name)?.use { it.readBytes() }
        }
    }
}

internal fun JsonObject.string(key: String): String? =
    get(key)?.takeUnless { it.isJsonNull }?.asString

internal fun JsonElement.double(key: String): Double =
    asJsonObject.get(key)?.takeUnless { it.isJsonNull }?.asDouble ?: 0.0
