/*
 * Maps each poll state from the wrapped flow to its close-or-collapse icon resource, emitting once
 * per upstream state, repeats included.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.poll.presentation

import com.zendevia.player.pager.livestreamplayer.internal.widget.poll.presentation.PollViewModelV2.State
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class PollViewV2CloseOrCollapseIconResFlow(
    private val flow: Flow<State>
) : Flow<Int> {
    override suspend fun collect(collector: FlowCollector<Int>) {
        // Each collect call collects the wrapped flow anew.
        return flow.collect {
            collector.emit(it.getCloseOrCollapseIconRes())
        }
    }
}
