/*
 * Gives a Flow of showPollResult values; each collect call starts a new collection of source and
 * passes every state through ShowPollResultCollector.
 */
package com.zendevia.player.common.widget.poll.presentation

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ShowPollResultFlow(
    private val source: Flow<PollViewModelV2.State>
) : Flow<Boolean> {

    override suspend fun collect(collector: FlowCollector<Boolean>) =
        source.collect(ShowPollResultCollector(collector))
}
