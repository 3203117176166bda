package com.zendevia.player.pager.livestreamplayer.live

import com.zendevia.player.pager.livestreamplayer.internal.live.LiveUiAction
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow collector that processes live UI actions emitted by the ViewModel.
 * Delegates action handling back to [LiveFragmentV2].
 */
internal class LiveUiActionCollector(private val fragment: LiveFragmentV2) : FlowCollector<LiveUiAction> {
    override suspend fun emit(value: LiveUiAction) {
        // Actions are handled one at a time, in emission order, as the flow delivers them.
        fragment.handleUiAction(value)
    }
}
