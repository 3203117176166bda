/*
 * Filters trivia giveaway events, forwarding each one downstream except Wined events, which are
 * dropped without notice.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.triviagiveaway.presentation

import com.zendevia.player.common.widget.triviagiveaway.domain.model.TriviaGiveawayEvent
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collects everything but win events.
 */
internal class NonWinedEventCollector(
    private val collector: FlowCollector<TriviaGiveawayEvent>,
) : FlowCollector<TriviaGiveawayEvent> {

    override suspend fun emit(value: TriviaGiveawayEvent) {
        // Only the Wined subtype is dropped; every other TriviaGiveaway or non-giveaway event,
        // Reset included, passes through.
        if (value is TriviaGiveawayEvent.TriviaGiveaway.Wined) {
            return
        } else {
            collector.emit(value)
        }
    }

}
