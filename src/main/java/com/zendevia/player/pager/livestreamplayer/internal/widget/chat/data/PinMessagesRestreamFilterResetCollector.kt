/*
 * Passes on only the ResetEvent variants from a stream of replay events and drops every other
 * kind, so later steps can take the narrower ResetEvent type.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.chat.data

import com.zendevia.player.pager.livestreamplayer.internal.replay.data.actions.LivestreamReplayAction
import com.zendevia.player.pager.livestreamplayer.internal.replay.domain.ReplayEvent

import kotlinx.coroutines.flow.FlowCollector

/**
 * Filter and process ReplayEvents with type ResetEvent
 */
internal class PinMessagesRestreamFilterResetCollector(
    private val downstream: FlowCollector<ReplayEvent.ResetEvent<LivestreamReplayAction>>,
) : FlowCollector<ReplayEvent<LivestreamReplayAction>> {
    override suspend fun emit(value: ReplayEvent<LivestreamReplayAction>) {
        // The is check smart-casts the value, so it can be emitted as a ResetEvent without an
        // explicit cast.
        if (value is ReplayEvent.ResetEvent) {
            downstream.emit(value)
        }
    }
}
