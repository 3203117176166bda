/*
 * Relays each trivia giveaway event collected from a flow to the view model, passing along only
 * the variants the view model handles.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.triviagiveaway.presentation

import com.zendevia.player.common.widget.triviagiveaway.domain.model.TriviaGiveawayEvent
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collects [TriviaGiveawayEvent] and passes all supported events to [TriviaGiveawayViewModel]
 */
internal class TriviaGiveawayViewModelEventCollector(
    private val viewModel: TriviaGiveawayViewModel,
) : FlowCollector<TriviaGiveawayEvent> {
    override suspend fun emit(value: TriviaGiveawayEvent) {
        // Any event other than TriviaGiveaway or Reset reaches else and is ignored, so a new event
        // type needs its own branch here.
        when (value) {
            is TriviaGiveawayEvent.TriviaGiveaway -> viewModel.handle(value)
            is TriviaGiveawayEvent.Reset -> viewModel.handle(value)
            else -> Unit
        }
    }
}
