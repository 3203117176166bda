/*
 * Gives a Flow of getTitleCollapsed text; each collect call starts a new collection of source, and
 * every state goes through TitleCollapsedCollector.
 */
package com.zendevia.player.common.widget.poll.presentation

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class TitleCollapsedFlow(
    private val source: Flow<PollViewModelV2.State>
) : Flow<CharSequence> {

    override suspend fun collect(collector: FlowCollector<CharSequence>) =
        source.collect(TitleCollapsedCollector(collector))
}
