package com.zendevia.player.common.widget.poll.presentation

import kotlinx.coroutines.flow.FlowCollector

/**
 * Forwards the vote visibility of each received [PollViewModelV2.State] downstream.
 */
internal class VoteVisibleDistinctCollector<T>(
    private val collector: FlowCollector<Boolean>
) : FlowCollector<T> {
    /**
     * Throws ClassCastException on any value that is not a State; every visibility value is
     * forwarded, repeats included.
     */
    override suspend fun emit(value: T) {
        val state = value as PollViewModelV2.State
        collector.emit(state.isVoteVisible)
    }
}
