/*
 * Gives a Flow of isExpanded values; each collect call starts a new collection of source and
 * passes every state through ExpandedCollector.
 */
package com.zendevia.player.common.widget.poll.presentation

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ExpandedFlow(
    private val source: Flow<PollViewModelV2.State>
) : Flow<Boolean> {

    override suspend fun collect(collector: FlowCollector<Boolean>) =
        source.collect(ExpandedCollector(collector))
}
