/*
 * Maps each upstream value, read as a poll state, to that state's poll and emits it to the wrapped
 * collector.
 */
package com.zendevia.player.common.widget.poll.presentation

import com.zendevia.common.Interaction
import kotlinx.coroutines.flow.FlowCollector

/**
 * Forwards the poll of each received [PollViewModelV2.State] downstream.
 */
internal class PollDistinctCollector<T>(
    private val collector: FlowCollector<Interaction.Poll>
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // Any value that is not a State throws ClassCastException here.
        val state = value as PollViewModelV2.State
        collector.emit(state.poll)
    }
}
