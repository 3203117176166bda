/*
 * Converts the JSON body of a public chat history response into ChatMessages. deserialize reads
 * the entries array, keeps only entries whose status is approved, and turns each into a
 * ChatMessage with an optional reply. It then reads the next_page object for the until and since
 * cursors. A missing array or cursor object yields an empty list or null values, but a missing
 * required field inside an approved entry throws a JSONException.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.chat.data.messages

import com.zendevia.common.toList
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.domain.ChatMessage
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.domain.ChatMessages
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.domain.ChatUserType
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.domain.Reply
import org.json.JSONObject

internal object LivestreamHistoryMessagesDeserializer {
    private const val ENTRIES_KEY = "entries"

    private const val NEXT_PAGE_KEY = "next_page"
    private const val UNTIL_KEY = "until"
    private const val SINCE_KEY = "since"

    private const val STATUS_KEY = "status"

    private const val STATUS_APPROVED = "approved"

    private const val ID_KEY = "id"
    private const val ELAPSED_TIME_KEY = "elapsed_time"
    private const val USERNAME_KEY = "username"
    private const val USER_TYPE_KEY = "user_type"
    private const val TEXT_KEY = "text"
    private const val REPLY_KEY = "reply"
    private const val MESSAGE_KEY = "message_id"
    private const val PRIVATE_THREAD_OWNER_ID_KEY = "private_thread_owner_id"

    private fun deserializeEntries(responseJson: JSONObject): List<ChatMessage> {
        // optJSONArray returns null when entries is absent or is not an array, and the elvis below
        // turns that into an empty list.
        val entriesJson = responseJson.optJSONArray(ENTRIES_KEY)
        return entriesJson?.toList()?.let { nonNullEntriesJson ->
            nonNullEntriesJson.mapNotNull {
                deserializeChatMessage(it)
            }
        } ?: emptyList()
    }

    private fun deserializeChatMessage(chatMessageJson: JSONObject): ChatMessage? {
        // status is read with getString, so an entry without a status throws instead of being
        // skipped.
        return when (chatMessageJson.getString(STATUS_KEY)) {
            STATUS_APPROVED -> {
                val id = chatMessageJson.getString(ID_KEY)
                val elapsedTime = chatMessageJson.getDouble(ELAPSED_TIME_KEY)
                val username = chatMessageJson.getString(USERNAME_KEY)
                val userType = chatMessageJson.getString(USER_TYPE_KEY)
                val text = chatMessageJson.getString(TEXT_KEY)
                // The thread owner id is optional; public entries carry none and yield null.
                val privateThreadOwnerId =
                    chatMessageJson.optString(PRIVATE_THREAD_OWNER_ID_KEY, null)
                // The reply object is optional, but once it is present its message_id, username
                // and text are all required through getString.
                val reply: Reply? =
                    chatMessageJson.optJSONObject(REPLY_KEY)?.let { nonNullReply ->
                        val messageId = nonNullReply.getString(MESSAGE_KEY)
                        val replyUsername = nonNullReply.getString(USERNAME_KEY)
                        val replyText = nonNullReply.getString(TEXT_KEY)
                        Reply(
                            messageId = messageId,
                            text = replyText,
                            username = replyUsername
                        )
                    }

                ChatMessage(
                    id = id,
                    elapsedTime = elapsedTime,
                    username = username,
                    userType = ChatUserType.from(userType),
                    messageText = text,
                    reply = reply,
                    privateThreadOwnerId = privateThreadOwnerId
                )
            }

            else -> null
        }
    }

    private fun deserializeNextPage(detailsJson: JSONObject?): Pair<Double?, Double?> {
        val nextPageJson = detailsJson?.optJSONObject(NEXT_PAGE_KEY)
        // The return inside let exits the function directly; a missing or non-object next_page
        // falls through to (null, null).
        return nextPageJson?.let { nonNulNextPageJson ->
            return deserializeUntilAndSince(nonNulNextPageJson)
        } ?: Pair(null, null)
    }

    private fun deserializeUntilAndSince(nextPageJson: JSONObject): Pair<Double?, Double?> {
        // has() guards each cursor, so an absent key gives null, while a key that is present with
        // a non-numeric value makes optDouble return NaN. For {"until": 42.0} the result is (42.0,
        // null).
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

        // The pair's first element becomes until and its second becomes since, matching the order
        // built in deserializeUntilAndSince.
        return ChatMessages(
            entries = entries,
            until = nextPage.first,
            since = nextPage.second
        )
    }
}
