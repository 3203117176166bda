/*
 * Forwards showPollResult of every incoming state to the downstream collector, in the same order,
 * even when the value repeats.
 */
package com.zendevia.player.common.widget.poll.presentation

import kotlinx.coroutines.flow.FlowCollector

internal class ShowPollResultCollector(private val downstream: FlowCollector<Boolean>) :
    FlowCollector<PollViewModelV2.State> {

    override suspend fun emit(state: PollViewModelV2.State) {
        downstream.emit(state.showPollResult)
    }
}
