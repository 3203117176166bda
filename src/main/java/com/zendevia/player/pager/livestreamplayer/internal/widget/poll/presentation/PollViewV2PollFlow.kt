/*
 * Projects each poll state from the wrapped flow onto its poll and emits it once per upstream
 * state.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.poll.presentation

import com.zendevia.common.Interaction.Poll
import com.zendevia.player.pager.livestreamplayer.internal.widget.poll.presentation.PollViewModelV2.State
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class PollViewV2PollFlow(private val flow: Flow<State>) : Flow<Poll?> {
    override suspend fun collect(collector: FlowCollector<Poll?>) {
        flow.collect {
            // A null poll is emitted as is, not skipped, so collectors must handle the no-poll
            // case.
            collector.emit(it.poll)
        }
    }
}
