/*
 * Projects each poll state onto its show-result flag, re-emitting the flag for every upstream
 * state, so collectors see repeated values unless they filter them.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.poll.presentation

import com.zendevia.player.pager.livestreamplayer.internal.widget.poll.presentation.PollViewModelV2.State
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class PollViewV2ShowPollResultFlow(
    private val flow: Flow<State>
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        return flow.collect {
            collector.emit(it.showPollResult)
        }
    }
}
