/*
 * Adapts a flow of poll states into a flow of vote-visibility flags, subscribing the source with a
 * new VoteVisibleDistinctCollector on each collect.
 */
package com.zendevia.player.common.widget.poll.presentation

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class VoteVisibleDistinctFlow(
    private val source: Flow<Any?>
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        source.collect(VoteVisibleDistinctCollector(collector))
    }
}
