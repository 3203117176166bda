/*
 * Turns one page of replay-actions JSON into a LivestreamReplayActions that holds the parsed
 * actions and the cursor for the next page. deserialize reads the entries array through
 * deserializeAction and reads next_page.since through deserializeNextPage. deserializeAction
 * switches on the action type string and builds the matching LivestreamReplayAction.
 * Entity-bearing types go through either deserializeLivestreamEntity or the toEntity extension,
 * and the two recognize different sets of entity types. Unknown action or entity types give null
 * and are dropped, but a missing required key throws out of deserialize instead of skipping that
 * entry.
 */
package com.zendevia.player.pager.livestreamplayer.internal.replay.data.actions

import com.zendevia.channelconn.LivestreamEntity
import com.zendevia.common.toList
import com.zendevia.player.pager.livestreamplayer.internal.replay.data.actions.LivestreamReplayAction.CompleteLivestream
import com.zendevia.player.pager.livestreamplayer.internal.replay.data.actions.LivestreamReplayAction.DisableEntity
import com.zendevia.player.pager.livestreamplayer.internal.replay.data.actions.LivestreamReplayAction.EnableEntity
import com.zendevia.player.pager.livestreamplayer.internal.replay.data.actions.LivestreamReplayAction.HighlightEntity
import com.zendevia.player.pager.livestreamplayer.internal.replay.data.actions.LivestreamReplayAction.MultiHighlightEntity
import com.zendevia.player.pager.livestreamplayer.internal.replay.data.actions.LivestreamReplayAction.MultiUnhighlightEntity
import com.zendevia.player.pager.livestreamplayer.internal.replay.data.actions.LivestreamReplayAction.PinMessage
import com.zendevia.player.pager.livestreamplayer.internal.replay.data.actions.LivestreamReplayAction.StreamerJoin
import com.zendevia.player.pager.livestreamplayer.internal.replay.data.actions.LivestreamReplayAction.StreamerLeave
import com.zendevia.player.pager.livestreamplayer.internal.replay.data.actions.LivestreamReplayAction.UnhighlightEntity
import com.zendevia.player.pager.livestreamplayer.internal.replay.data.actions.LivestreamReplayAction.UnpinMessage
import org.json.JSONObject

internal object LivestreamReplayActionsDeserializer {

    private const val ENTRIES_KEY = "entries"
    /**
     * The next_page value is an object whose since number becomes the cursor for the following
     * request; its absence marks the last page.
     */
    private const val NEXT_PAGE_KEY = "next_page"
    private const val SINCE_KEY = "since"

    // Action keys
    private const val ACTION_ID_KEY = "action_id"
    /**
     * Read as a double and compared by the repository against playback positions in seconds.
     */
    private const val ELAPSED_TIME_KEY = "elapsed_time"
    private const val ACTION_TYPE_KEY = "action_type"
    private const val PAYLOAD_KEY = "payload"

    /**
     * Only highlight and unhighlight payloads look for this array of entity objects.
     */
    private const val KEY_ENTITIES = "entities"
    // Action types
    private const val STREAMER_JOIN_ACTION_TYPE = "streamer_join"
    private const val STREAMER_LEAVE_ACTION_TYPE = "streamer_leave"
    private const val HIGHLIGHT_ENTITY_ACTION_TYPE = "highlight_entity"
    private const val UNHIGHLIGHT_ENTITY_ACTION_TYPE = "unhighlight_entity"
    private const val ENABLE_ENTITY_ACTION_TYPE = "enable_entity"
    private const val DISABLE_ENTITY_ACTION_TYPE = "disable_entity"
    private const val PIN_MESSAGE_ACTION_TYPE = "pin_message"
    private const val UNPIN_MESSAGE_ACTION_TYPE = "unpin_message"
    private const val COMPLETE_LIVE_STREAM_ACTION_TYPE = "complete_live_stream"

    // Entity keys
    private const val ENTITY_TYPE_KEY = "entity_type"
    private const val ENTITY_ID_KEY = "entity_id"
    private const val ENTITY_TYPE_PRODUCT_VALUE = "product"
    private const val ENTITY_TYPE_POLL_VALUE = "poll"
    private const val ENTITY_TYPE_QUESTION_VALUE = "question"
    private const val ENTITY_TYPE_GIVEAWAY_VALUE = "giveaway"
    /**
     * Link and the trivia types below are recognized only by toEntity, so enable and disable
     * actions carrying them are dropped.
     */
    private const val ENTITY_TYPE_LINK_VALUE = "link"
    private const val ENTITY_TYPE_TRIVIA_GIVEAWAY_VALUE = "trivia_giveaway"
    private const val ENTITY_TYPE_TRIVIA_GIVEAWAY_QUESTIONS = "trivia_giveaway_questions"
    private const val ENTITY_TYPE_TRIVIA_GIVEAWAY_REVEAL_ANSWER = "trivia_giveaway_answers"

    private const val MESSAGE_TEXT_KEY = "text"

    private const val USERNAME_KEY = "username"

    private const val WINNERS_KEY = "winners"

    private const val MESSAGE_ID = "message_id"


    internal fun deserialize(responseJson: JSONObject): LivestreamReplayActions {
        return LivestreamReplayActions(
            entries = deserializeEntries(responseJson),
            since = deserializeNextPage(responseJson)
        )
    }

    /**
     * A missing entries array gives an empty list, and entries whose action or entity type is
     * unrecognized are filtered out rather than failing the page.
     */
    private fun deserializeEntries(responseJson: JSONObject): List<LivestreamReplayAction> {
        return responseJson.optJSONArray(ENTRIES_KEY)
            ?.toList()
            ?.mapNotNull { deserializeAction(it) }
            .orEmpty()
    }

    /**
     * getString and getDouble throw when action_id, elapsed_time or action_type is absent, while
     * payload is optional; types that need a payload return null without one.
     */
    private fun deserializeAction(actionJson: JSONObject): LivestreamReplayAction? {
        val actionId = actionJson.getString(ACTION_ID_KEY)
        val elapsedTime = actionJson.getDouble(ELAPSED_TIME_KEY)
        val payload = actionJson.optJSONObject(PAYLOAD_KEY)
        return when (actionJson.getString(ACTION_TYPE_KEY)) {
            HIGHLIGHT_ENTITY_ACTION_TYPE -> payload?.let { createHighlightEntity(actionId, elapsedTime, it) }
            UNHIGHLIGHT_ENTITY_ACTION_TYPE -> payload?.let { createUnHighlightEntity(actionId, elapsedTime, it) }
            // Enable and disable accept only product, poll and question entities, because they use
            // deserializeLivestreamEntity rather than toEntity.
            ENABLE_ENTITY_ACTION_TYPE -> payload?.let {
                deserializeLivestreamEntity(it)?.let { e -> EnableEntity(actionId, elapsedTime, e) }
            }

            DISABLE_ENTITY_ACTION_TYPE -> payload?.let {
                deserializeLivestreamEntity(it)?.let { e -> DisableEntity(actionId, elapsedTime, e) }
            }

            // Join, leave and completion carry no payload data, so they are built even when
            // payload is missing.
            STREAMER_JOIN_ACTION_TYPE -> StreamerJoin(actionId, elapsedTime)
            STREAMER_LEAVE_ACTION_TYPE -> StreamerLeave(actionId, elapsedTime)
            PIN_MESSAGE_ACTION_TYPE -> payload?.let {
                // message_id and username are read leniently with optString, but text uses
                // getString and throws when absent.
                PinMessage(
                    messageId = deserializeMessageId(it),
                    actionId = actionId,
                    elapsedTime = elapsedTime,
                    messageText = deserializeMessageText(it),
                    username = deserializeUsername(it)
                )
            }
            UNPIN_MESSAGE_ACTION_TYPE -> payload?.let {
                UnpinMessage(
                    messageId = deserializeMessageId(it),
                    actionId = actionId,
                    elapsedTime = elapsedTime
                )
            }
            COMPLETE_LIVE_STREAM_ACTION_TYPE -> CompleteLivestream(actionId, elapsedTime)
            else -> null
        }
    }

    /**
     * Poll entities are created with a null second argument, since this payload carries only id
     * and type.
     */
    private fun deserializeLivestreamEntity(entityJson: JSONObject): LivestreamEntity? {
        val entityId = entityJson.getString(ENTITY_ID_KEY)
        return when (entityJson.getString(ENTITY_TYPE_KEY)) {
            ENTITY_TYPE_PRODUCT_VALUE -> LivestreamEntity.ProductEntity(entityId)
            ENTITY_TYPE_POLL_VALUE -> LivestreamEntity.PollEntity(entityId, null)
            ENTITY_TYPE_QUESTION_VALUE -> LivestreamEntity.QuestionEntity(entityId)
            else -> null
        }
    }

    private fun deserializeMessageId(messageJson: JSONObject): String {
        return messageJson.optString(MESSAGE_ID)
    }

    private fun deserializeMessageText(messageJson: JSONObject): String {
        return messageJson.getString(MESSAGE_TEXT_KEY)
    }

    private fun deserializeUsername(messageJson: JSONObject): String {
        return messageJson.optString(USERNAME_KEY, "")
    }

    /**
     * Returning null here is what tells the repository to stop paging.
     */
    private fun deserializeNextPage(detailsJson: JSONObject?): Double? {
        if (detailsJson == null) return null
        return deserializeSince(detailsJson.optJSONObject(NEXT_PAGE_KEY) ?: return null)
    }

    /**
     * optDouble yields NaN rather than null when since is missing inside a present next_page
     * object.
     */
    private fun deserializeSince(nextPageJson: JSONObject): Double {
        return nextPageJson.optDouble(SINCE_KEY)
    }

    /**
     * The size check means a single recognized entity does not count as a multi-highlight. For
     * example, two parseable entries give MultiHighlightEntity, while one or zero fall back to
     * reading entity_id and entity_type from the payload object itself, which returns null for an
     * unknown type.
     */
    private fun createHighlightEntity(
        actionId: String,
        elapsedTime: Double,
        payloadJson: JSONObject
    ): LivestreamReplayAction? {
        val entities = payloadJson.optJSONArray(KEY_ENTITIES)
            ?.toList()
            ?.mapNotNull { it.toEntity() }
        if (!entities.isNullOrEmpty() && entities.size > 1) {
            return MultiHighlightEntity(actionId, elapsedTime, entities)
        }
        return payloadJson.toEntity()?.let {
            HighlightEntity(actionId, elapsedTime, it)
        }
    }

    /**
     * get throws JSONException when a key is missing, and the cast throws ClassCastException when
     * the value is not a string; only an unknown type yields null.
     */
    private fun JSONObject.toEntity(): LivestreamEntity? {
        val entityId = get(ENTITY_ID_KEY) as String
        return when (get(ENTITY_TYPE_KEY) as String) {
            ENTITY_TYPE_POLL_VALUE -> LivestreamEntity.PollEntity(entityId, null)
            ENTITY_TYPE_PRODUCT_VALUE -> LivestreamEntity.ProductEntity(entityId)
            ENTITY_TYPE_LINK_VALUE -> LivestreamEntity.LinkEntity(entityId)
            ENTITY_TYPE_QUESTION_VALUE -> LivestreamEntity.QuestionEntity(entityId)
            // Plain giveaways ignore any winners in the payload and start with an empty list.
            ENTITY_TYPE_GIVEAWAY_VALUE -> LivestreamEntity.GiveawayEntity(entityId, emptyList())
            ENTITY_TYPE_TRIVIA_GIVEAWAY_VALUE -> {
                val winners = optJSONArray(WINNERS_KEY)
                // Copies the winners array by index; a missing array gives an empty list.
                val winnersList = winners?.let { List(it.length()) { i -> it.getString(i) } } ?: emptyList()
                LivestreamEntity.TriviaGiveawayEntity(entityId, winnersList)
            }
            ENTITY_TYPE_TRIVIA_GIVEAWAY_QUESTIONS -> LivestreamEntity.TriviaGiveawayQuestionEntity(entityId)
            ENTITY_TYPE_TRIVIA_GIVEAWAY_REVEAL_ANSWER -> LivestreamEntity.TriviaGiveawayRevealAnswerEntity(entityId)
            else -> null
        }
    }

    /**
     * Mirrors createHighlightEntity: more than one recognized entity gives MultiUnhighlightEntity,
     * otherwise the payload itself is parsed as the single entity.
     */
    private fun createUnHighlightEntity(
        actionId: String,
        elapsedTime: Double,
        payloadJson: JSONObject
    ): LivestreamReplayAction? {
        val entities = payloadJson.optJSONArray(KEY_ENTITIES)
            ?.toList()
            ?.mapNotNull { it.toEntity() }
        if (!entities.isNullOrEmpty() && entities.size > 1) {
            return MultiUnhighlightEntity(actionId, elapsedTime, entities)
        }
        return payloadJson.toEntity()?.let {
            UnhighlightEntity(actionId, elapsedTime, it)
        }
    }
}
