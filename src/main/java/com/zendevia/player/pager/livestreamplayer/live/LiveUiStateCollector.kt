package com.zendevia.player.pager.livestreamplayer.live

import com.zendevia.player.pager.livestreamplayer.internal.live.LiveUiState
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow collector that renders the live UI state on the fragment's binding.
 * Delegates the actual rendering logic back to [LiveFragmentV2].
 */
internal class LiveUiStateCollector(private val fragment: LiveFragmentV2) : FlowCollector<LiveUiState> {
    override suspend fun emit(value: LiveUiState) {
        // Binding is fetched on every emission rather than captured, so each render uses the
        // current view.
        fragment.renderUiState(fragment.binding, value)
    }
}
