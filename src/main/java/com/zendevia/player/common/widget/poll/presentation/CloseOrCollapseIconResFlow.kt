/*
 * Gives a Flow of getCloseOrCollapseIconRes values; each collect call starts a new collection of
 * source, and every state goes through CloseOrCollapseIconResCollector.
 */
package com.zendevia.player.common.widget.poll.presentation

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class CloseOrCollapseIconResFlow(
    private val source: Flow<PollViewModelV2.State>
) : Flow<Int> {

    override suspend fun collect(collector: FlowCollector<Int>) =
        source.collect(CloseOrCollapseIconResCollector(collector))
}
