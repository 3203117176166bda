/*
 * Routes giveaway events to the view model's handle overloads, acting only on TriviaGiveaway and
 * Reset events.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.triviagiveaway.presentation

import com.zendevia.player.common.widget.triviagiveaway.domain.model.TriviaGiveawayEvent
import kotlinx.coroutines.flow.FlowCollector

internal class TriviaGiveawayEventCollector(
    private val viewModel: TriviaGiveawayViewModel,
) : FlowCollector<TriviaGiveawayEvent> {

    override suspend fun emit(value: TriviaGiveawayEvent) {
        // Any other subtype is dropped, so a new event kind needs its own branch here.
        when (value) {
            is TriviaGiveawayEvent.TriviaGiveaway -> viewModel.handle(value)
            is TriviaGiveawayEvent.Reset -> viewModel.handle(value)
            else -> Unit
        }
    }
}
