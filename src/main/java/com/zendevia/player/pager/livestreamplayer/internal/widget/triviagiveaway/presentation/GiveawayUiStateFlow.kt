/*
 * Maps a view model state flow to a UI state flow by collecting the source through
 * GiveawayUiStateCollector.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.triviagiveaway.presentation

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Converts into [Flow] of  [TriviaGiveawayUiState].
 */
internal class GiveawayUiStateFlow(
    private val flow: Flow<TriviaGiveawayViewModel.State>,
) : Flow<TriviaGiveawayUiState> {

    override suspend fun collect(collector: FlowCollector<TriviaGiveawayUiState>) {
        // Each collect call runs its own collection of the source.
        flow.collect(GiveawayUiStateCollector(collector))
    }

}
