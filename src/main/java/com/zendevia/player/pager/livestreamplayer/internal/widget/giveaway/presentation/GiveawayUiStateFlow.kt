/*
 * Exposes a view model state stream as UI states: each collection collects the upstream, wrapping
 * the downstream collector in GiveawayUiStateCollector so every State is mapped as it arrives.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.giveaway.presentation

import com.zendevia.player.pager.livestreamplayer.internal.widget.giveaway.presentation.GiveawayViewModel.State
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class GiveawayUiStateFlow(
    private val upstream: Flow<State>,
) : Flow<GiveawayUiState> {

    override suspend fun collect(collector: FlowCollector<GiveawayUiState>) =
        upstream.collect(GiveawayUiStateCollector(collector))
}
