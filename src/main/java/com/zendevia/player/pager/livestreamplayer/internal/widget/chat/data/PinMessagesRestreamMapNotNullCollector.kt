/*
 * Converts each new replay action into a PinMessage through the repository mapper and forwards the
 * result downstream.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.chat.data

import com.zendevia.player.pager.livestreamplayer.internal.replay.data.actions.LivestreamReplayAction
import com.zendevia.player.pager.livestreamplayer.internal.replay.domain.ReplayEvent
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.domain.PinMessage

import kotlinx.coroutines.flow.FlowCollector

/**
 * Map data not null to PinMessage
 */
internal class PinMessagesRestreamMapNotNullCollector(
    private val downstream: FlowCollector<PinMessage>,
    private val impl: PinMessagesRepositoryRestreamImpl,
) : FlowCollector<ReplayEvent.NewEvent<LivestreamReplayAction>> {
    override suspend fun emit(value: ReplayEvent.NewEvent<LivestreamReplayAction>) {
        // When the mapper returns null, the event is dropped, so downstream sees no emission at
        // all rather than a null.
        impl.mapToPinMessage(value.data)?.let { downstream.emit(it) }
    }
}
