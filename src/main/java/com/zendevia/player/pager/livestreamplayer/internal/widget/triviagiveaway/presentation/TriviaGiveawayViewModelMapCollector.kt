package com.zendevia.player.pager.livestreamplayer.internal.widget.triviagiveaway.presentation

import kotlinx.coroutines.flow.FlowCollector

/**
 * Collects [TriviaGiveawayViewModel.State] and maps it to [TriviaGiveawayUiState] and passes it to [collector]
 */
internal class TriviaGiveawayViewModelMapCollector(
    private val collector: FlowCollector<TriviaGiveawayUiState>,
) : FlowCollector<TriviaGiveawayViewModel.State> {
    /**
     * Each state is mapped and forwarded in order, suspending until the downstream collector
     * accepts it.
     */
    override suspend fun emit(value: TriviaGiveawayViewModel.State) {
        collector.emit(value.toGiveawayUiState())
    }
}
