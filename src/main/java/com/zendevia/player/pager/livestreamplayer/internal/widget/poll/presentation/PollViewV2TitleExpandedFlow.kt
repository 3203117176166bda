/*
 * Projects each poll state onto its expanded title text, emitting once per upstream state, and
 * exceptions from the wrapped flow reach the caller unchanged.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.poll.presentation

import com.zendevia.player.pager.livestreamplayer.internal.widget.poll.presentation.PollViewModelV2.State
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class PollViewV2TitleExpandedFlow(
    private val flow: Flow<State>
) : Flow<CharSequence> {
    override suspend fun collect(collector: FlowCollector<CharSequence>) {
        return flow.collect {
            collector.emit(it.titleExpanded)
        }
    }
}
