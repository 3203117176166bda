package com.zendevia.player.pager.livestreamplayer.live

import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow collector that handles visibility changes emitted by the ViewModel.
 * Delegates visibility management back to [LiveFragmentV2].
 */
internal class VisibilityChangeCollector(private val fragment: LiveFragmentV2) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        // The emitted string is passed unchanged; the fragment interprets it.
        fragment.handleVisibilityChanged(value)
    }
}
