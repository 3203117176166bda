/*
 * Adapts a collector of UI states into a collector of view model states, converting each value
 * with toGiveawayUiState before passing it downstream unchanged in order.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.giveaway.presentation

import com.zendevia.player.pager.livestreamplayer.internal.widget.giveaway.presentation.GiveawayViewModel.State
import kotlinx.coroutines.flow.FlowCollector

internal class GiveawayUiStateCollector(
    private val collector: FlowCollector<GiveawayUiState>,
) : FlowCollector<State> {

    override suspend fun emit(value: State) {
        collector.emit(value.toGiveawayUiState())
    }
}
