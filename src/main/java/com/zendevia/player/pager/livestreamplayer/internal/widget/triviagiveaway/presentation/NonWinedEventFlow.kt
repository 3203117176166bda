/*
 * Wraps a giveaway event flow so collectors receive every event except Wined, leaving the
 * filtering to NonWinedEventCollector.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.triviagiveaway.presentation

import com.zendevia.player.common.widget.triviagiveaway.domain.model.TriviaGiveawayEvent
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * A flow that emits everything but win events.
 */
internal class NonWinedEventFlow(
    private val flow: Flow<TriviaGiveawayEvent>,
) : Flow<TriviaGiveawayEvent> {

    override suspend fun collect(collector: FlowCollector<TriviaGiveawayEvent>) {
        // Each collect re-collects the source with a fresh filter.
        flow.collect(NonWinedEventCollector(collector))
    }
}
