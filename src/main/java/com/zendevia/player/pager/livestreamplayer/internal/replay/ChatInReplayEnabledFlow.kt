/*
 * Maps a stream of livestream details to their chat-in-replay flags; each collect call collects
 * the upstream again through ChatInReplayEnabledMapCollector, one flag per detail.
 */
package com.zendevia.player.pager.livestreamplayer.internal.replay

import com.zendevia.player.pager.livestreamplayer.internal.details.domain.model.LivestreamDetail

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ChatInReplayEnabledFlow(
    private val upstream: Flow<LivestreamDetail>
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(ChatInReplayEnabledMapCollector(collector))
    }
}
