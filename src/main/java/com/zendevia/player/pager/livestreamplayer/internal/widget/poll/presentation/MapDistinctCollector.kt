/*
 * Adapts a downstream collector so that each received value passes through transform and the
 * result is emitted downstream, in order.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.poll.presentation

import kotlinx.coroutines.flow.FlowCollector

internal class MapDistinctCollector<T, R>(
    private val downstream: FlowCollector<R>,
    private val transform: suspend (T) -> R
) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        downstream.emit(transform.invoke(value))
    }
}
