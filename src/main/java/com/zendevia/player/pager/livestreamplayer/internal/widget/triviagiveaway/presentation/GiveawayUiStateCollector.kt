/*
 * Wraps a downstream collector so each view model state is converted with toGiveawayUiState before
 * it is forwarded.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.triviagiveaway.presentation

import kotlinx.coroutines.flow.FlowCollector

/**
 * Collects and converts to [TriviaGiveawayUiState].
 */
internal class GiveawayUiStateCollector(
    private val collector: FlowCollector<TriviaGiveawayUiState>,
) : FlowCollector<TriviaGiveawayViewModel.State> {

    /**
     * Returns only after the downstream collector's emit has returned.
     */
    override suspend fun emit(value: TriviaGiveawayViewModel.State) = value
        .toGiveawayUiState()
        .let { collector.emit(it) }

}
