/*
 * Turns the messages endpoint's JSON into LivestreamChatMessages. deserialize reads the entries
 * array, keeps only entries whose status is approved, and reads next_page.since as the cursor for
 * the next request. A missing entries array yields an empty list, and a missing next_page yields a
 * null cursor.
 */
package com.zendevia.player.pager.livestreamplayer.internal.replay.data.messages

import com.zendevia.common.livestream.LivestreamChatMessage
import com.zendevia.common.livestream.Reply
import com.zendevia.common.toList
import org.json.JSONObject

/** Deserializes response from livestream messages endpoint. */
internal object LivestreamReplayMessagesDeserializer {

    internal fun deserialize(responseJson: JSONObject): LivestreamChatMessages {
        return LivestreamChatMessages(
            entries = deserializeEntries(responseJson),
            since = deserializeNextPage(responseJson),
        )
    }

    private fun deserializeEntries(responseJson: JSONObject): List<LivestreamChatMessage> {
        val entriesJson = responseJson.optJSONArray(ENTRIES_KEY) ?: return emptyList()
        // An entry is dropped when deserializeChatMessage returns null, and a null result from
        // toList also gives an empty list.
        return entriesJson.toList()?.mapNotNull { entryJson ->
            deserializeChatMessage(entryJson)
        } ?: emptyList()
    }

    private fun deserializeNextPage(detailsJson: JSONObject?): Double? {
        return detailsJson?.optJSONObject(NEXT_PAGE_KEY)?.let { nextPageJson ->
            deserializeSince(nextPageJson)
        }
    }

    /**
     * optDouble returns NaN when since is absent or not numeric, so a next_page object without
     * since gives NaN rather than null.
     */
    private fun deserializeSince(nextPageJson: JSONObject): Double = nextPageJson.optDouble(SINCE_KEY)

    private fun deserializeChatMessage(chatMessageJson: JSONObject): LivestreamChatMessage? {
        // Status is checked first, so only approved entries must carry the other fields; getString
        // and getDouble throw JSONException when a required key is missing, which makes the whole
        // deserialize call fail.
        return if (chatMessageJson.getString(STATUS_KEY) == STATUS_APPROVED) {
            LivestreamChatMessage(
                id = chatMessageJson.getString(ID_KEY),
                elapsedTime = chatMessageJson.getDouble(ELAPSED_TIME_KEY),
                insertedAt = chatMessageJson.getString(INSERTED_AT_KEY),
                username = chatMessageJson.getString(USERNAME_KEY),
                userType = chatMessageJson.getString(USER_TYPE_KEY),
                text = chatMessageJson.getString(TEXT_KEY),
                reply = chatMessageJson.optJSONObject(REPLY_KEY)?.run {
                    // The reply object is optional, but when it is present all three of its fields
                    // are required.
                    Reply(
                        messageId = getString(MESSAGE_KEY),
                        username = getString(USERNAME_KEY),
                        text = getString(TEXT_KEY),
                    )
                },
            )
        } else {
            null
        }
    }

    private const val STATUS_APPROVED = "approved"

    private const val SINCE_KEY = "since"

    private const val STATUS_KEY = "status"

    private const val ENTRIES_KEY = "entries"

    private const val NEXT_PAGE_KEY = "next_page"

    private const val ID_KEY = "id"

    private const val TEXT_KEY = "text"

    private const val REPLY_KEY = "reply"

    private const val MESSAGE_KEY = "message_id"

    private const val USERNAME_KEY = "username"

    private const val ELAPSED_TIME_KEY = "elapsed_time"

    private const val INSERTED_AT_KEY = "inserted_at"

    private const val USER_TYPE_KEY = "user_type"
}
