/*
 * Forwards getCloseOrCollapseIconRes of every incoming state to the downstream collector, in the
 * same order, with no filtering of repeated values.
 */
package com.zendevia.player.common.widget.poll.presentation

import kotlinx.coroutines.flow.FlowCollector

internal class CloseOrCollapseIconResCollector(private val downstream: FlowCollector<Int>) :
    FlowCollector<PollViewModelV2.State> {

    override suspend fun emit(state: PollViewModelV2.State) {
        downstream.emit(state.getCloseOrCollapseIconRes())
    }
}
