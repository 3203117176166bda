/*
 * Turns a private-messages response into LivestreamChatMessages: each item in the entries array
 * becomes a chat message, and next_page.since becomes the cursor for the following page.
 */
package com.zendevia.player.pager.livestreamplayer.internal.replay.data.messages

import com.zendevia.common.livestream.LivestreamChatMessage
import com.zendevia.common.livestream.Reply
import com.zendevia.common.toList
import org.json.JSONObject

internal object LivestreamReplayPrivateMessagesDeserializer {
    private const val ENTRIES_KEY = "entries"
    private const val NEXT_PAGE_KEY = "next_page"
    private const val SINCE_KEY = "since"

    private const val ID_KEY = "id"
    private const val ELAPSED_TIME_KEY = "elapsed_time"
    private const val INSERTED_AT_KEY = "inserted_at"
    private const val USERNAME_KEY = "username"
    private const val USER_TYPE_KEY = "user_type"
    private const val TEXT_KEY = "text"
    private const val PRIVATE_THREAD_OWNER_ID_KEY = "private_thread_owner_id"
    private const val REPLY_KEY = "reply"
    private const val MESSAGE_KEY = "message_id"

    internal fun deserialize(responseJson: JSONObject): LivestreamChatMessages =
        LivestreamChatMessages(deserializeEntries(responseJson), deserializeNextPage(responseJson))

    private fun deserializeEntries(responseJson: JSONObject): List<LivestreamChatMessage> {
        // A missing or non-array entries key gives an empty list rather than an error.
        return responseJson.optJSONArray(ENTRIES_KEY)?.toList()?.map { chatMessageJson ->
            deserializeChatMessage(chatMessageJson)
        } ?: emptyList()
    }

    private fun deserializeChatMessage(chatMessageJson: JSONObject): LivestreamChatMessage {
        // id, elapsed_time, inserted_at, username, user_type and text are required: getString and
        // getDouble throw JSONException when any of them is absent or of the wrong type.
        val id = chatMessageJson.getString(ID_KEY)
        val elapsedTime = chatMessageJson.getDouble(ELAPSED_TIME_KEY)
        val insertedAt = chatMessageJson.getString(INSERTED_AT_KEY)
        val username = chatMessageJson.getString(USERNAME_KEY)
        val userType = chatMessageJson.getString(USER_TYPE_KEY)
        val text = chatMessageJson.getString(TEXT_KEY)
        // The owner id is optional: optString supplies a default instead of throwing.
        val privateThreadOwnerId = chatMessageJson.optString(PRIVATE_THREAD_OWNER_ID_KEY)
        // The reply object is optional and gives null when absent; each of its fields uses
        // optString, and Reply takes text before username.
        val reply = chatMessageJson.optJSONObject(REPLY_KEY)?.let { replyJson ->
            val replyMessageId = replyJson.optString(MESSAGE_KEY)
            val replyUsername = replyJson.optString(USERNAME_KEY)
            val replyText = replyJson.optString(TEXT_KEY)
            Reply(replyMessageId, replyText, replyUsername)
        }

        return LivestreamChatMessage(
            id,
            elapsedTime,
            insertedAt,
            username,
            userType,
            text,
            reply,
            privateThreadOwnerId
        )
    }

    /**
     * Returns null only when next_page is missing or is not an object, which means there is no
     * further page; deserialize never passes null here.
     */
    private fun deserializeNextPage(detailsJson: JSONObject?): Double? {
        val nextPageJson = detailsJson?.optJSONObject(NEXT_PAGE_KEY) ?: return null
        return deserializeSince(nextPageJson)
    }

    /**
     * optDouble gives NaN when since is absent or not numeric, so {"next_page":{}} yields NaN
     * while {"next_page":{"since":42.5}} yields 42.5.
     */
    private fun deserializeSince(nextPageJson: JSONObject): Double {
        return nextPageJson.optDouble(SINCE_KEY)
    }
}
