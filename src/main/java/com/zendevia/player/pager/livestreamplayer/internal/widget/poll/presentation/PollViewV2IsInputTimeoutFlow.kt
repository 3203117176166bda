/*
 * Turns a poll state flow into a flow of its input-timeout flag, one value per state.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.poll.presentation

import com.zendevia.player.pager.livestreamplayer.internal.widget.poll.presentation.PollViewModelV2.State
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class PollViewV2IsInputTimeoutFlow(private val flow: Flow<State>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Equal flags are not filtered out, so repeated values reach the collector.
        flow.collect(PollViewV2IsInputTimeoutCollector(collector))
    }
}
