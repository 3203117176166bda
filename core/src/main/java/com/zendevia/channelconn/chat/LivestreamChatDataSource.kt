/*
 * Reads chat from the channel and sends chat through it. LivestreamChatDataSource registers with
 * the controller when it is created. It keeps the chat-enabled flag as a replaying flow, fed by
 * the join snapshot and chat_enabled events, and passes messages and moderation on as flows with
 * no replay. ReplayChatMessageSender only sends. Both senders turn the controller's ChannelReply
 * into a LivestreamChatSendResult through toSendResult.
 */
package com.zendevia.channelconn.chat

import com.google.gson.JsonObject
import com.zendevia.channelconn.ChannelListener
import com.zendevia.channelconn.ChannelReply
import com.zendevia.channelconn.LivestreamWebSocketController
import com.zendevia.channelconn.bool
import com.zendevia.channelconn.double
import com.zendevia.channelconn.jsonOf
import com.zendevia.channelconn.latestEventFlow
import com.zendevia.channelconn.obj
import com.zendevia.channelconn.str
import com.zendevia.common.livestream.LivestreamChatMessage
import com.zendevia.common.livestream.LivestreamMessageModerator
import com.zendevia.common.livestream.Reply
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import java.util.UUID

sealed class LivestreamChatSendResult {
    object Success : LivestreamChatSendResult()

    sealed class Failure : LivestreamChatSendResult() {
        object TimeOut : Failure()
        object NoConnection : Failure()
        data class UnknownError(val cause: String) : Failure()
    }
}

/**
 * The live chat: whether it is on, each message as it is posted (by anyone, this viewer
 * included) and each moderation.
 */
class LivestreamChatDataSource internal constructor(
    private val controller: LivestreamWebSocketController,
) : ChannelListener {
    /**
     * New collectors get the latest flag replayed to them. A missing or null flag counts as
     * enabled.
     */
    private val enabled = latestEventFlow<Boolean>()
    /**
     * With no replay, messages posted while nobody collects are not kept. A collector that falls
     * more than 256 behind loses the oldest.
     */
    private val messages = MutableSharedFlow<LivestreamChatMessage>(extraBufferCapacity = 256, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    /**
     * Same as messages, but with a 64-entry buffer for deletions and restorations.
     */
    private val moderation = MutableSharedFlow<LivestreamMessageModerator>(extraBufferCapacity = 64, onBufferOverflow = BufferOverflow.DROP_OLDEST)

    val chatEnabledFlow: Flow<Boolean> = enabled
    val chatEventFlow: Flow<LivestreamChatMessage> = messages
    val chatControlled: Flow<LivestreamMessageModerator> = moderation

    init {
        controller.addListener(this)
    }

    /**
     * The caller supplies the message id. A send made before the channel is joined returns
     * NoConnection.
     */
    suspend fun sendChatMessage(id: UUID, message: String): LivestreamChatSendResult =
        controller.send("chat_message", jsonOf("id" to id.toString(), "text" to message)).toSendResult()

    override fun onState(state: JsonObject) {
        // A snapshot without chat_enabled leaves chat on.
        enabled.tryEmit(state.bool("chat_enabled") ?: true)
    }

    override fun onEvent(type: String, payload: JsonObject) {
        // Unknown event types are ignored. Missing ids and texts become empty strings rather than
        // causing the event to be skipped.
        when (type) {
            "chat_enabled" -> enabled.tryEmit(payload.bool("enabled") ?: true)
            "chat_message" -> messages.tryEmit(payload.toChatMessage())
            "chat_deleted" -> moderation.tryEmit(LivestreamMessageModerator.ChatDeleteMessage(payload.str("id").orEmpty()))
            "chat_undeleted" -> moderation.tryEmit(
                LivestreamMessageModerator.ChatUnDeleteMessage(
                    payload.str("id").orEmpty(),
                    payload.double("elapsed_time"),
                    payload.str("username").orEmpty(),
                    payload.str("user_type").orEmpty(),
                    payload.str("text").orEmpty(),
                )
            )
        }
    }

    /**
     * elapsed_time defaults to 0.0 and user_type defaults to "viewer". A reply is built only when
     * the payload has a reply object.
     */
    private fun JsonObject.toChatMessage() = LivestreamChatMessage(
        id = str("id").orEmpty(),
        elapsedTime = double("elapsed_time"),
        insertedAt = str("inserted_at").orEmpty(),
        username = str("username").orEmpty(),
        userType = str("user_type") ?: "viewer",
        text = str("text").orEmpty(),
        reply = obj("reply")?.let {
            Reply(
                messageId = it.str("message_id").orEmpty(),
                username = it.str("username").orEmpty(),
                text = it.str("text").orEmpty(),
            )
        },
        privateThreadOwnerId = str("private_thread_owner_id"),
    )
}

/**
 * Sends chat from a replay, stamped with the replay position ([elapsedTime], s) and, when known,
 * the time since the stream started ([latency], s).
 */
class ReplayChatMessageSender internal constructor(private val controller: LivestreamWebSocketController) {
    /**
     * When latency is unknown it is sent as an explicit JSON null by jsonOf. The send needs a
     * joined channel, just as live chat does.
     */
    suspend fun sendChatMessage(id: UUID, message: String, elapsedTime: Double, latency: Double?): LivestreamChatSendResult =
        controller.send(
            "replay_chat_message",
            jsonOf("id" to id.toString(), "text" to message, "elapsed_time" to elapsedTime, "latency" to latency),
        ).toSendResult()
}

/**
 * Maps each reply case one to one. An Error keeps the server's cause text.
 */
internal fun ChannelReply.toSendResult(): LivestreamChatSendResult = when (this) {
    is ChannelReply.Ok -> LivestreamChatSendResult.Success
    is ChannelReply.Error -> LivestreamChatSendResult.Failure.UnknownError(cause)
    ChannelReply.TimeOut -> LivestreamChatSendResult.Failure.TimeOut
    ChannelReply.NoConnection -> LivestreamChatSendResult.Failure.NoConnection
}
