/*
 * Collects LiveUiState values and renders each one by passing it, with the fragment's binding, to
 * renderUiState.
 */
package com.zendevia.player.pager.livestreamplayer.live

import com.zendevia.player.pager.livestreamplayer.internal.live.LiveUiState
import kotlinx.coroutines.flow.FlowCollector

internal class LiveStateCollector(private val fragment: LiveFragmentV2) : FlowCollector<LiveUiState> {
    override suspend fun emit(value: LiveUiState) {
        // The binding is read from the fragment on every emission instead of being held by this
        // collector.
        fragment.renderUiState(fragment.binding, value)
    }
}
