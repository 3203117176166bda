/*
 * Cold Flow that, on each collect call, collects upstream through a new MapDistinctCollector, so
 * the downstream receives transform applied to every upstream value.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.poll.presentation

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class MapDistinctFlow<T, R>(
    private val upstream: Flow<T>,
    private val transform: suspend (T) -> R
) : Flow<R> {
    override suspend fun collect(collector: FlowCollector<R>) {
        upstream.collect(collector = MapDistinctCollector(collector, transform))
    }
}
