/*
 * Forwards getTitleCollapsed of every incoming state to the downstream collector, in the same
 * order, with no filtering of repeated text.
 */
package com.zendevia.player.common.widget.poll.presentation

import kotlinx.coroutines.flow.FlowCollector

internal class TitleCollapsedCollector(private val downstream: FlowCollector<CharSequence>) :
    FlowCollector<PollViewModelV2.State> {

    override suspend fun emit(state: PollViewModelV2.State) {
        downstream.emit(state.getTitleCollapsed())
    }
}
