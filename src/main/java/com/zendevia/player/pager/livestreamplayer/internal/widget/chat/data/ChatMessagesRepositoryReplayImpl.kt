/*
 * Turns the replay message and action streams into the chat repository contract used during a
 * livestream replay. Each source emits NewEvent and ResetEvent values. A NewEvent becomes a single
 * chat message or a pin update. A ResetEvent's previousData is re-emitted as a full message list
 * or reduced to a single pin state. Chat availability follows the details flow, loading returns
 * nothing and sending throws, so chat content reaches collectors only through the flows.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.chat.data

import com.zendevia.common.livestream.LivestreamChatMessage
import com.zendevia.common.livestream.LivestreamMessageModerator
import com.zendevia.player.pager.livestreamplayer.internal.details.domain.LivestreamDetailsRepository
import com.zendevia.player.pager.livestreamplayer.internal.replay.data.actions.LivestreamReplayAction
import com.zendevia.player.pager.livestreamplayer.internal.replay.domain.ReplayEvent.NewEvent
import com.zendevia.player.pager.livestreamplayer.internal.replay.domain.ReplayEvent.ResetEvent
import com.zendevia.player.pager.livestreamplayer.internal.replay.domain.actions.LivestreamReplayActionsRepository
import com.zendevia.player.pager.livestreamplayer.internal.replay.domain.messages.LivestreamReplayMessagesRepository
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.domain.ChatMessage
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.domain.ChatMessagesRepository
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.domain.ChatUserType
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.domain.PinMessage
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.domain.Reply
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.domain.SendChatMessageResult
import com.zendevia.utility.SingleEventFlow
import java.util.UUID
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull

/** Chat Messages Replay Implementation.
 *
 * The [ChatMessagesRepository] is main repository for all chat messages updates within the Livestream.
 * This version gets messages from the [LivestreamReplayMessagesRepository].
 *
 * The [LivestreamReplayMessagesRepository] send events we need for correct chat behavior.
 *
 **/
internal class ChatMessagesRepositoryReplayImpl(
    messagesRepository: LivestreamReplayMessagesRepository,
    actionsRepository: LivestreamReplayActionsRepository,
    private val detailsRepository: LivestreamDetailsRepository
) : ChatMessagesRepository {

    // Chat availability on replay, taken from the Details Repository:
    override val chatEnabledFlow = detailsRepository.livestreamDetailFlow.map { it.chatInReplayEnabled }

    // mapping chat message
    override val chatMessagesFlow = messagesRepository.messagesFlow
        .filterIsInstance<NewEvent<LivestreamChatMessage>>()
        .map { mapToChatMessage(it.data) }

    /**
     * On a ResetEvent, the whole previousData list is mapped in order into one emission, so a
     * collector receives a complete list to replace its messages rather than items to append; an
     * empty previousData yields an empty list.
     */
    override val chatMessagesReset = messagesRepository.messagesFlow
        .filterIsInstance<ResetEvent<LivestreamChatMessage>>()
        .map { resetEvent: ResetEvent<LivestreamChatMessage> ->
            resetEvent.previousData.map { chatMessage: LivestreamChatMessage ->
                mapToChatMessage(chatMessage)
            }
        }

    // Chat Replay does not support controlled messages:
    override val chatControlledMessagesFlow =
        SingleEventFlow<LivestreamMessageModerator>()

    /*
          Pinned Messages support
        */

    // mapping of actions to Pin Messages
    override val pinMessageFlow = actionsRepository.actionsFlow
        .filterIsInstance<NewEvent<LivestreamReplayAction>>()
        .mapNotNull { mapToPinMessage(it.data) }

    /**
     * Reduces the reset history to the final pin state: previousData [Pin A, other, Unpin A, Pin
     * B] maps to [Pinned A, Reset, Pinned B] and emits Pinned B, while [Pin A, Unpin A] ends in
     * Reset; non-pin actions are dropped because mapToResetPinMessage returns null for them.
     */
    override val pinMessageReset = actionsRepository.actionsFlow
        .filterIsInstance<ResetEvent<LivestreamReplayAction>>()
        .map { resetEvent: ResetEvent<LivestreamReplayAction> ->
            // We take only the last pin related action.
            resetEvent.previousData.mapNotNull { action ->
                mapToResetPinMessage(action)
            }.lastOrNull() ?: PinMessage.Reset
            // if there is no action for this, send Reset action.
        }

    /**
     * Copies fields one to one, except that userType is converted through ChatUserType.from and
     * reply is built only when the source message has one, otherwise staying null.
     */
    internal fun mapToChatMessage(chatMessage: LivestreamChatMessage): ChatMessage {
        return ChatMessage(
            id = chatMessage.id,
            elapsedTime = chatMessage.elapsedTime,
            insertedAt = chatMessage.insertedAt,
            username = chatMessage.username,
            userType = ChatUserType.from(chatMessage.userType),
            messageText = chatMessage.text,
            privateThreadOwnerId = chatMessage.privateThreadOwnerId,
            reply = chatMessage.reply?.let { reply ->
                Reply(
                    messageId = reply.messageId,
                    text = reply.text,
                    username = reply.username
                )
            }
        )
    }

    /**
     * Used for NewEvent actions, where an unpin keeps its messageId as Unpinned so that one
     * specific pinned message can be cleared.
     */
    internal fun mapToPinMessage(action: LivestreamReplayAction): PinMessage? {
        return when (action) {
            is LivestreamReplayAction.PinMessage -> {
                PinMessage.Pinned(
                    messageId = action.messageId,
                    message = action.messageText,
                    username = action.username
                )
            }
            is LivestreamReplayAction.UnpinMessage -> {
                PinMessage.Unpinned(
                    messageId = action.messageId
                )
            }
            else -> {
                // Any other action type returns null, which mapNotNull in pinMessageFlow drops, so
                // such actions produce no emission.
                null
            }
        }
    }

    /**
     * Differs from mapToPinMessage only in the unpin branch, so the reduced state after a reset is
     * "nothing pinned" rather than a reference to a single message id.
     */
    internal fun mapToResetPinMessage(action: LivestreamReplayAction): PinMessage? {
        return when (action) {
            is LivestreamReplayAction.PinMessage -> {
                PinMessage.Pinned(
                    messageId = action.messageId,
                    message = action.messageText,
                    username = action.username
                )
            }
            is LivestreamReplayAction.UnpinMessage -> {
                // The unpinned message id is discarded here; if this is the last pin-related
                // action in previousData, the reset clears the pin entirely.
                PinMessage.Reset
            }
            else -> {
                null
            }
        }
    }

    // Replay messages arrive through the flows, so there is nothing to load here.
    override suspend fun loadLatestMessages(elapsedTime: Double): List<ChatMessage> {
        // Returns an empty list for every elapsedTime value.
        return emptyList()
    }

    /**
     * error throws IllegalStateException, so this function never returns a SendChatMessageResult;
     * a caller on replay must avoid it or catch the exception.
     */
    override suspend fun sendChatMessage(
        id: UUID, message: String
    ): SendChatMessageResult {
        // Sending messages is not supported on replay.
        error("Cannot send message on replay!")
    }
}
