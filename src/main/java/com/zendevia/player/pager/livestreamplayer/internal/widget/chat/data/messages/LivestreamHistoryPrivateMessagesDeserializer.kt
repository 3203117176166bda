/*
 * Converts the JSON body of a private chat history response into ChatMessages. Unlike the public
 * deserializer, it keeps every entry regardless of status and also requires inserted_at. The
 * thread owner id and the reply fields fall back to empty strings when they are absent. Handling
 * of the next_page cursors is the same as in the public deserializer, with absent values becoming
 * null.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.chat.data.messages

import com.zendevia.common.toList
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.domain.ChatMessage
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.domain.ChatMessages
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.domain.ChatUserType
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.domain.Reply
import org.json.JSONObject

internal object LivestreamHistoryPrivateMessagesDeserializer {
    private const val ENTRIES_KEY = "entries"

    private const val NEXT_PAGE_KEY = "next_page"
    private const val UNTIL_KEY = "until"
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

    private fun deserializeEntries(responseJson: JSONObject): List<ChatMessage> {
        val entriesJson = responseJson.optJSONArray(ENTRIES_KEY)
        return entriesJson?.toList()?.let { nonNullEntriesJson ->
            nonNullEntriesJson.map {
                deserializeChatMessage(it)
            }
        } ?: emptyList()
    }

    private fun deserializeChatMessage(chatMessageJson: JSONObject): ChatMessage {
        // id, elapsed_time, inserted_at, username, user_type and text are required; getString and
        // getDouble throw a JSONException when any of them is missing.
        val id = chatMessageJson.getString(ID_KEY)
        val elapsedTime = chatMessageJson.getDouble(ELAPSED_TIME_KEY)
        val insertedAt = chatMessageJson.getString(INSERTED_AT_KEY)
        val username = chatMessageJson.getString(USERNAME_KEY)
        val userType = chatMessageJson.getString(USER_TYPE_KEY)
        val text = chatMessageJson.getString(TEXT_KEY)
        // optString without a fallback returns an empty string, not null, when the key is absent.
        val privateThreadOwnerId = chatMessageJson.optString(PRIVATE_THREAD_OWNER_ID_KEY)
        val reply: Reply? = chatMessageJson.optJSONObject(REPLY_KEY)?.let { nonNullReply ->
            val messageId = nonNullReply.optString(MESSAGE_KEY)
            val replyUsername = nonNullReply.optString(USERNAME_KEY)
            val replyText = nonNullReply.optString(TEXT_KEY)

            Reply(
                messageId = messageId,
                text = replyText,
                username = replyUsername
            )
        }

        return ChatMessage(
            id = id,
            elapsedTime = elapsedTime,
            username = username,
            userType = ChatUserType.from(userType),
            messageText = text,
            reply = reply,
            privateThreadOwnerId = privateThreadOwnerId,
            insertedAt = insertedAt
        )
    }

    private fun deserializeNextPage(detailsJson: JSONObject?): Pair<Double?, Double?> {
        val nextPageJson = detailsJson?.optJSONObject(NEXT_PAGE_KEY)
        // The return inside let exits the function directly; a missing next_page gives (null,
        // null).
        return nextPageJson?.let { nonNulNextPageJson ->
            return deserializeUntilAndSince(nonNulNextPageJson)
        } ?: Pair(null, null)
    }

    private fun deserializeUntilAndSince(nextPageJson: JSONObject): Pair<Double?, Double?> {
        // An absent key yields null, while a present key with a non-numeric value yields NaN from
        // optDouble. For {"since": 5.0} the result is (null, 5.0).
        val until = if (nextPageJson.has(UNTIL_KEY)) {
            nextPageJson.optDouble(UNTIL_KEY)
        } else {
            null
        }
        val since = if (nextPageJson.has(SINCE_KEY)) {
            nextPageJson.optDouble(SINCE_KEY)
        } else {
            null
        }
        return Pair(until, since)
    }

    internal fun deserialize(responseJson: JSONObject): ChatMessages {
        // Deserialize the entries
        val entries = deserializeEntries(responseJson)

        // Deserialize the next page details
        val nextPage = deserializeNextPage(responseJson)

        // The pair's first element maps to until and its second to since.
        return ChatMessages(
            entries = entries,
            until = nextPage.first,
            since = nextPage.second
        )
    }
}
