/*
 * Forwards only the chatInReplayEnabled field of each LivestreamDetail, in arrival order, to the
 * wrapped collector; ChatInReplayEnabledFlow places it between upstream and downstream.
 */
package com.zendevia.player.pager.livestreamplayer.internal.replay

import com.zendevia.player.pager.livestreamplayer.internal.details.domain.model.LivestreamDetail

import kotlinx.coroutines.flow.FlowCollector

internal class ChatInReplayEnabledMapCollector(
    private val collector: FlowCollector<Boolean>
) : FlowCollector<LivestreamDetail> {
    override suspend fun emit(livestreamDetail: LivestreamDetail) {
        collector.emit(livestreamDetail.chatInReplayEnabled)
    }
}
