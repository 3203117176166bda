/*
 * Declares the chat data source: message, reset, moderation and enabled-state streams, plus pin
 * streams inherited from PinMessageRepository, and calls to load and send.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.chat.domain

import com.zendevia.common.livestream.LivestreamMessageModerator
import java.util.UUID
import kotlinx.coroutines.flow.Flow

internal interface ChatMessagesRepository : PinMessageRepository {
    val chatMessagesFlow: Flow<ChatMessage>
    val chatMessagesReset: Flow<List<ChatMessage>>
    val chatControlledMessagesFlow: Flow<LivestreamMessageModerator>
    val chatEnabledFlow: Flow<Boolean>
    /**
     * The result is nullable, so callers must handle a null result as well as an empty list.
     */
    suspend fun loadLatestMessages(elapsedTime: Double): List<ChatMessage>?
    suspend fun sendChatMessage(id: UUID, message: String): SendChatMessageResult
}
