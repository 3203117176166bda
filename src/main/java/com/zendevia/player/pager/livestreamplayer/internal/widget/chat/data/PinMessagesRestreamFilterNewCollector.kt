/*
 * Passes on only the NewEvent variants from a stream of replay events and drops every other kind,
 * so later steps can take the narrower NewEvent type.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.chat.data

import com.zendevia.player.pager.livestreamplayer.internal.replay.data.actions.LivestreamReplayAction
import com.zendevia.player.pager.livestreamplayer.internal.replay.domain.ReplayEvent

import kotlinx.coroutines.flow.FlowCollector

/**
 * Filter and process ReplayEvents with type NewEvent
 */
internal class PinMessagesRestreamFilterNewCollector(
    private val downstream: FlowCollector<ReplayEvent.NewEvent<LivestreamReplayAction>>,
) : FlowCollector<ReplayEvent<LivestreamReplayAction>> {
    override suspend fun emit(value: ReplayEvent<LivestreamReplayAction>) {
        // The is check smart-casts the value, so it can be emitted as a NewEvent without an
        // explicit cast.
        if (value is ReplayEvent.NewEvent) {
            downstream.emit(value)
        }
    }
}
