/*
 * Tracks the highlighted poll on LiveViewModel from poll events: Launched sets it, Ended clears
 * it, and Reset restores the snapshot's launched poll, or null when there is none.
 */
package com.zendevia.player.pager.livestreamplayer.internal.live

import com.zendevia.player.common.widget.poll.domain.model.PollEvent
import kotlinx.coroutines.flow.FlowCollector

internal class PollsCollector(
    private val model: LiveViewModel
) : FlowCollector<PollEvent> {
    override suspend fun emit(value: PollEvent) {
        model.highlightedPoll = when (value) {
            is PollEvent.Poll.Ended -> null
            is PollEvent.Poll.Launched -> value.poll
            is PollEvent.Reset -> value.launchedPoll?.poll
        }
    }
}
