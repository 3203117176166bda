/*
 * Adapts a livestream replay that also has live chat to the chat widget's repository contract.
 * Replayed chat events and live socket chat events are merged into one message flow. Reset events
 * from the replay repositories rebuild the message list and the pin state after a seek. Pin and
 * unpin actions become PinMessage values, mapped differently for incremental events and for
 * resets. Outgoing messages are stamped with the time since the stream started and with the
 * playback position, which must be pushed in through updatePlaybackPosition before sending.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.chat.data

import com.zendevia.channelconn.chat.LivestreamChatDataSource
import com.zendevia.channelconn.chat.LivestreamChatSendResult
import com.zendevia.channelconn.chat.ReplayChatMessageSender
import com.zendevia.common.feed.Streamable
import com.zendevia.common.livestream.LivestreamChatMessage
import com.zendevia.common.livestream.LivestreamMessageModerator
import com.zendevia.common.util.TimeHelper
import com.zendevia.player.pager.livestreamplayer.internal.details.domain.LivestreamDetailsRepository
import com.zendevia.player.pager.livestreamplayer.internal.replay.data.actions.LivestreamReplayAction
import com.zendevia.player.pager.livestreamplayer.internal.replay.domain.ReplayEvent
import com.zendevia.player.pager.livestreamplayer.internal.replay.domain.actions.LivestreamReplayActionsRepository
import com.zendevia.player.pager.livestreamplayer.internal.replay.domain.messages.LivestreamReplayMessagesRepository
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.domain.ChatMessage
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.domain.ChatMessagesRepository
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.domain.ChatUserType
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.domain.PinMessage
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.domain.Reply
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.domain.SendChatMessageResult

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.merge

import java.util.UUID
import java.util.concurrent.atomic.AtomicLong

internal class ChatMessagesRepositoryReplayWithChatImpl(
    messagesRepository: LivestreamReplayMessagesRepository,
    actionsRepository: LivestreamReplayActionsRepository,
    private val detailsRepository: LivestreamDetailsRepository,
    private val livestreamChatDataSource: LivestreamChatDataSource,
    private val replayChatMessageSender: ReplayChatMessageSender,
    private val streamable: Streamable,
    private val timeHelper: TimeHelper,
) : ChatMessagesRepository {

    /**
     * Written by updatePlaybackPosition and read by sendChatMessage, which may run on different
     * threads, so it is atomic; it stays 0 until the first update.
     */
    private val currentPlaybackPositionMs = AtomicLong(0L)

    /**
     * Follows the replay chat flag of the details flow and emits again on each details update.
     */
    override val chatEnabledFlow: Flow<Boolean> = detailsRepository.livestreamDetailFlow
        .map { it.chatInReplayEnabled }

    // Replayed messages and live messages from the socket are merged into one stream
    override val chatMessagesFlow: Flow<ChatMessage> = merge(
        messagesRepository.messagesFlow
            .filterIsInstance<ReplayEvent.NewEvent<LivestreamChatMessage>>()
            .map { mapToChatMessage(it.data) },
        livestreamChatDataSource.chatEventFlow
            .map { mapToChatMessage(it) }
    )

    /**
     * On a reset, every replayed message before the new position is mapped again so the UI can
     * replace its whole list; live socket messages are not part of this list.
     */
    override val chatMessagesReset: Flow<List<ChatMessage>> = messagesRepository.messagesFlow
        .filterIsInstance<ReplayEvent.ResetEvent<LivestreamChatMessage>>()
        .map { event ->
            event.previousData.map { mapToChatMessage(it) }
        }

    /**
     * Moderation events pass through unchanged from the data source.
     */
    override val chatControlledMessagesFlow: Flow<LivestreamMessageModerator> = livestreamChatDataSource.chatControlled

    /**
     * Only pin and unpin actions pass, because other action types map to null and mapNotNull drops
     * them.
     */
    override val pinMessageFlow: Flow<PinMessage> = actionsRepository.actionsFlow
        .filterIsInstance<ReplayEvent.NewEvent<LivestreamReplayAction>>()
        .mapNotNull { mapToPinMessage(it.data) }

    /**
     * After a reset the last pin-related action wins: previousData [Pin A, Unpin A, Pin B] maps to
     * [Pinned A, Reset, Pinned B] and yields Pinned B. If the last one is an unpin, or there are
     * no pin actions at all, the result is Reset.
     */
    override val pinMessageReset: Flow<PinMessage> = actionsRepository.actionsFlow
        .filterIsInstance<ReplayEvent.ResetEvent<LivestreamReplayAction>>()
        .map { event ->
            event.previousData
                .mapNotNull { action -> mapToResetPinMessage(action) }
                .lastOrNull()
                ?: PinMessage.Reset
        }

    private fun calculateElapsedTimeSeconds(): Double {
        // Divides by a Double so fractions are kept, for example 12500 ms gives 12.5.
        return currentPlaybackPositionMs.get() / 1000.0
    }

    // Seconds since the stream started, or null when the start time is unknown
    private fun calculateLatencySeconds(): Double? {
        val startTimeStr = streamable.startedAtStr ?: return null
        val startTimeDate = timeHelper.parseUTCDate(startTimeStr) ?: return null
        val startTimeMs = startTimeDate.time
        val currentTimeMs = timeHelper.currentTime()
        // A start 330000 ms before the current time gives 330.0.
        return (currentTimeMs - startTimeMs) / 1000.0
    }

    /**
     * Fields are copied one to one; the only conversions are userType, which goes through
     * ChatUserType.from, and the optional reply, which stays null when the source has none.
     */
    internal fun mapToChatMessage(message: LivestreamChatMessage): ChatMessage {
        return ChatMessage(
            id = message.id,
            elapsedTime = message.elapsedTime,
            insertedAt = message.insertedAt,
            username = message.username,
            userType = ChatUserType.from(message.userType),
            messageText = message.text,
            privateThreadOwnerId = message.privateThreadOwnerId,
            reply = message.reply?.let { reply ->
                Reply(
                    messageId = reply.messageId,
                    text = reply.text,
                    username = reply.username
                )
            }
        )
    }

    /**
     * For incremental events an unpin keeps its message id so the consumer can remove that
     * specific pin.
     */
    internal fun mapToPinMessage(action: LivestreamReplayAction): PinMessage? {
        return when (action) {
            is LivestreamReplayAction.PinMessage -> PinMessage.Pinned(
                messageId = action.messageId,
                message = action.messageText,
                username = action.username
            )

            is LivestreamReplayAction.UnpinMessage -> PinMessage.Unpinned(
                messageId = action.messageId
            )

            else -> null
        }
    }

    /**
     * Unlike mapToPinMessage, an unpin here becomes Reset, because pinMessageReset keeps only the
     * final pin state and no specific pin needs removing.
     */
    internal fun mapToResetPinMessage(action: LivestreamReplayAction): PinMessage? {
        return when (action) {
            is LivestreamReplayAction.PinMessage -> PinMessage.Pinned(
                messageId = action.messageId,
                message = action.messageText,
                username = action.username
            )

            is LivestreamReplayAction.UnpinMessage -> PinMessage.Reset

            else -> null
        }
    }

    /**
     * Call this as playback advances, or sent messages carry a stale elapsed time.
     */
    fun updatePlaybackPosition(positionMs: Long) {
        currentPlaybackPositionMs.set(positionMs)
    }

    override suspend fun sendChatMessage(
        id: UUID,
        message: String
    ): SendChatMessageResult {
        // Only the empty string is rejected; text made only of whitespace is still sent.
        if (message.isEmpty()) {
            return SendChatMessageResult.Failed.EmptyChatMessageError
        }

        val elapsedTime = calculateElapsedTimeSeconds()
        // Null when the stream start time is missing or cannot be parsed, and it is passed to the
        // sender as null.
        val latency = calculateLatencySeconds()

        return when (replayChatMessageSender.sendChatMessage(
            id,
            message,
            elapsedTime,
            latency
        )) {
            is LivestreamChatSendResult.Success -> {
                SendChatMessageResult.Success
            }

            is LivestreamChatSendResult.Failure.NoConnection,
            is LivestreamChatSendResult.Failure.UnknownError,
            is LivestreamChatSendResult.Failure.TimeOut -> {
                // All three failure kinds collapse into a single ConnectionError result.
                SendChatMessageResult.Failed.ConnectionError
            }
        }
    }

    override suspend fun loadLatestMessages(elapsedTime: Double): List<ChatMessage> {
        // Returns an empty list for every elapsed time; past replay messages reach the UI through
        // chatMessagesReset.
        return emptyList()
    }
}
