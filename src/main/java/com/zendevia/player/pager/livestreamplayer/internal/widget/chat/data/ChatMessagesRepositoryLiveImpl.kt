/*
 * Turns the live chat and pin data sources into the repository's domain flows, and rebuilds chat
 * history on request. Live events are mapped one at a time as they arrive, and null events are
 * dropped. For history, loadLatestMessages fetches public and private messages for the same
 * elapsed time and groups the private ones by timestamp in a sorted set. It then passes both to
 * mergeMessages, which interleaves them into one list.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.chat.data

import com.zendevia.channelconn.chat.LivestreamChatDataSource
import com.zendevia.channelconn.chat.LivestreamChatSendResult
import com.zendevia.channelconn.pinmessage.LivestreamPinMessageDataSource
import com.zendevia.channelconn.pinmessage.LivestreamPinMessageEvent
import com.zendevia.common.livestream.LivestreamMessageModerator
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.data.messages.LivestreamHistoryMessagesApi
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.data.messages.LivestreamHistoryPrivateMessagesApi
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.data.messages.LivestreamHistoryPrivateMessagesApiResult
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.data.messages.LivestreamHistoryMessagesApiResult
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.domain.ChatMessage
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.domain.ChatMessagesRepository
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.domain.ChatUserType
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.domain.PinMessage
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.domain.Reply
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.domain.SendChatMessageResult
import com.zendevia.utility.SingleEventFlow
import java.util.TreeSet
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map

/**
 * Keeps no mutable state of its own. Every flow is built once at construction, and guestId only
 * scopes the private history request.
 */
internal class ChatMessagesRepositoryLiveImpl(
    private val guestId: String,
    private val livestreamId: String,
    private val livestreamChatDataSource: LivestreamChatDataSource,
    livestreamPinMessageDataSource: LivestreamPinMessageDataSource,
    private val livestreamHistoryMessagesApi: LivestreamHistoryMessagesApi,
    private val livestreamHistoryPrivateMessagesApi: LivestreamHistoryPrivateMessagesApi
) : ChatMessagesRepository {

    override val chatEnabledFlow: Flow<Boolean> = livestreamChatDataSource.chatEnabledFlow
    /**
     * Nulls are filtered out before mapping, so collectors see only complete messages. A missing
     * reply stays null instead of becoming an empty Reply.
     */
    override val chatMessagesFlow: Flow<ChatMessage> =
        livestreamChatDataSource.chatEventFlow
            .filterNotNull()
            .map { value ->
                ChatMessage(
                    id = value.id,
                    elapsedTime = value.elapsedTime,
                    username = value.username,
                    userType = ChatUserType.from(value.userType),
                    messageText = value.text,
                    reply = value.reply?.let {
                        Reply(
                            messageId = it.messageId,
                            text = it.text,
                            username = it.username
                        )
                    },
                    privateThreadOwnerId = value.privateThreadOwnerId
                )
            }

    override val chatMessagesReset: Flow<List<ChatMessage>> = SingleEventFlow()

    override val pinMessageFlow: Flow<PinMessage> =
        livestreamPinMessageDataSource.pinMessageEventFlow
            .filterNotNull()
            .map { it.mapToPinMessage() }

    override val pinMessageReset: Flow<PinMessage> = SingleEventFlow()

    override val chatControlledMessagesFlow: Flow<LivestreamMessageModerator> =
        livestreamChatDataSource.chatControlled

    /**
     * A reset event carries its own pin event, so both kinds go through the same mapping. An
     * Unpinned event in either kind becomes PinMessage.Reset.
     */
    private fun LivestreamPinMessageEvent.mapToPinMessage(): PinMessage = when (this) {
        is LivestreamPinMessageEvent.PinMessageEvent -> toPinMessage()
        is LivestreamPinMessageEvent.ResetEvent -> messageEvent.toPinMessage()
    }

    private fun LivestreamPinMessageEvent.PinMessageEvent.toPinMessage(): PinMessage =
        when (this) {
            is LivestreamPinMessageEvent.PinMessageEvent.Pinned -> PinMessage.Pinned(
                messageId = messageId,
                message = text,
                username = username
            )
            is LivestreamPinMessageEvent.PinMessageEvent.Unpinned -> PinMessage.Reset
        }

    // Inserts the private message groups (ordered by elapsed time) before the first public message that comes later.
    private fun mergeMessages(messageMap: TreeSet<Pair<Double, List<ChatMessage>>>, messages: List<ChatMessage>) : List<ChatMessage> {
        // Walks the public list once, in the order given. Groups are polled out of the set as they
        // are emitted, so the set is empty on return. Example: public messages at 1 and 5 with
        // private groups at 3 and 7 give 1, group 3, 5, group 7.
        val result = mutableListOf<ChatMessage>()
        var messageIndex = 0

        while (messageIndex < messages.size) {
            val chatMessage = messages[messageIndex]
            val chatMessageTimestamp = chatMessage.elapsedTime
            val privateChatFirstElement = messageMap.firstOrNull()

            // The comparison is strict, so a private group with the same time as a public message
            // goes after it. The index does not advance here, so several earlier groups can be
            // emitted before the same public message.
            if (privateChatFirstElement != null && privateChatFirstElement.first < chatMessageTimestamp) {
                val legacyPrivateChatMessages = messageMap.pollFirst().second
                result.addAll(legacyPrivateChatMessages.sortedBy { it.elapsedTime })
            } else {
                result.add(chatMessage)
                messageIndex++
            }
        }

        // This appends groups later than every public message, or all groups when the public list
        // is empty.
        while (messageMap.isNotEmpty()) {
            result.addAll(messageMap.pollFirst().second.sortedBy { it.elapsedTime })
        }
        return result
    }

    override suspend fun sendChatMessage(id: UUID, message: String): SendChatMessageResult {
        // Only an empty string is rejected locally. Whitespace-only text is still sent.
        if (message.isEmpty()) {
            return SendChatMessageResult.Failed.EmptyChatMessageError
        } else {
            // All three failure kinds become ConnectionError, so callers cannot tell a timeout
            // from a missing connection.
            return when (livestreamChatDataSource.sendChatMessage(id, message)) {
                is LivestreamChatSendResult.Success -> SendChatMessageResult.Success
                is LivestreamChatSendResult.Failure.NoConnection,
                is LivestreamChatSendResult.Failure.UnknownError,
                is LivestreamChatSendResult.Failure.TimeOut -> SendChatMessageResult.Failed.ConnectionError
            }
        }
    }

    override suspend fun loadLatestMessages(elapsedTime: Double): List<ChatMessage> =
        withContext(Dispatchers.IO) {
            // Pairs are ordered by time only, so two pairs with equal times would count as one.
            // The groupBy below yields one entry per distinct time, so no group is lost.
            val legacyPrivateChat = TreeSet<Pair<Double, List<ChatMessage>>>(compareBy { it.first })

            // The two requests run one after the other on the IO dispatcher. A failed result from
            // either one counts as no messages, so one failing request still returns the other's
            // history.
            val publicChatApiResult = livestreamHistoryMessagesApi.getMessages(livestreamId, elapsedTime)
            val privateChatApiResult = livestreamHistoryPrivateMessagesApi.getMessages(livestreamId, elapsedTime, guestId)

            if (privateChatApiResult is LivestreamHistoryPrivateMessagesApiResult.Success) {
                privateChatApiResult.messages.entries.groupBy { it.elapsedTime }.forEach {
                    legacyPrivateChat.add(Pair(it.key, it.value))
                }
            }


            val publicChat: List<ChatMessage> = if (publicChatApiResult is LivestreamHistoryMessagesApiResult.Success) publicChatApiResult.messages.entries else emptyList()

            mergeMessages(legacyPrivateChat, publicChat)
        }
}
