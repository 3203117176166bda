/*
 * Forwards one ChatMessage for each incoming new replay event, built by the repository
 * implementation from the event's data.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.chat.data

import com.zendevia.common.livestream.LivestreamChatMessage
import com.zendevia.player.pager.livestreamplayer.internal.replay.domain.ReplayEvent
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.domain.ChatMessage

import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps the data of each new replay event to a ChatMessage
 */
internal class ChatMessagesReplayMapCollector(
    private val downstream: FlowCollector<ChatMessage>,
    private val impl: ChatMessagesRepositoryReplayImpl,
) : FlowCollector<ReplayEvent.NewEvent<LivestreamChatMessage>> {
    override suspend fun emit(value: ReplayEvent.NewEvent<LivestreamChatMessage>) {
        // Nothing is filtered, so every NewEvent received produces exactly one downstream
        // emission.
        downstream.emit(impl.mapToChatMessage(value.data))
    }
}
