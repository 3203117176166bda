/*
 * Maps each poll state to its input-timeout flag and forwards that Boolean downstream.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.poll.presentation

import com.zendevia.player.pager.livestreamplayer.internal.widget.poll.presentation.PollViewModelV2.State
import kotlinx.coroutines.flow.FlowCollector

internal class PollViewV2IsInputTimeoutCollector<in T>(
    private val collector: FlowCollector<Boolean>,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // Values must be State, or the unchecked cast throws.
        collector.emit((value as State).isInputTimeout)
    }
}
