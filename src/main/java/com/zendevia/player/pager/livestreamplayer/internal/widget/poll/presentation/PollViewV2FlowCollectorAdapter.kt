/*
 * Turns a suspending function into a flow collector by passing every emitted value straight to
 * that function.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.poll.presentation

import kotlinx.coroutines.flow.FlowCollector

// Adapters wrapping the same function compare equal.
internal class PollViewV2FlowCollectorAdapter<in T>(private val function: suspend (T) -> Unit) : FlowCollector<T> {
    override suspend fun emit(value: T) = function(value)

    override fun equals(other: Any?) = other is PollViewV2FlowCollectorAdapter<*> && function == other.function

    /**
     * Hashing the function keeps hashCode consistent with equals, so adapters behave correctly as
     * set or map keys.
     */
    override fun hashCode(): Int {
        return function.hashCode()
    }
}
