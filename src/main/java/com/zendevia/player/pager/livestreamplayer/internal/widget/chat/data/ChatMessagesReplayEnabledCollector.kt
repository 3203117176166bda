/*
 * Reduces each LivestreamDetail from upstream to its chatInReplayEnabled flag and passes that
 * Boolean downstream, one emission per detail.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.chat.data

import com.zendevia.player.pager.livestreamplayer.internal.details.domain.model.LivestreamDetail

import kotlinx.coroutines.flow.FlowCollector

internal class ChatMessagesReplayEnabledCollector(
    private val downstream: FlowCollector<Boolean>,
) : FlowCollector<LivestreamDetail> {
    override suspend fun emit(value: LivestreamDetail) {
        downstream.emit(value.chatInReplayEnabled)
    }
}
