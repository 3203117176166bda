/*
 * Turns each reset event into a single optional PinMessage derived from the actions carried in its
 * previous data.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.chat.data

import com.zendevia.player.pager.livestreamplayer.internal.replay.data.actions.LivestreamReplayAction
import com.zendevia.player.pager.livestreamplayer.internal.replay.domain.ReplayEvent
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.domain.PinMessage

import kotlinx.coroutines.flow.FlowCollector

/**
 * Map the previous data of a reset event to its last PinMessage, or null if none
 */
internal class PinMessagesRestreamMapCollector(
    private val downstream: FlowCollector<PinMessage?>,
    private val impl: PinMessagesRepositoryRestreamImpl,
) : FlowCollector<ReplayEvent.ResetEvent<LivestreamReplayAction>> {
    override suspend fun emit(value: ReplayEvent.ResetEvent<LivestreamReplayAction>) {
        // Actions that map to null are skipped and the last remaining one is emitted. For actions
        // that map to null, A, B, null the result is B. An empty list or all nulls emits null.
        downstream.emit(
            value.previousData.mapNotNull { replayAction ->
                impl.mapToPinMessage(replayAction)
            }.lastOrNull()
        )
    }
}
