package com.zendevia.player.pager.livestreamplayer.live

import kotlinx.coroutines.flow.FlowCollector

/**
 * Collects visibility changes and forwards them to the fragment.
 */
internal class VisibilityChangedCollector(
    private val fragment: LiveFragmentV2,
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        // Strings go to the fragment unchanged, with no filtering or duplicate suppression.
        fragment.handleVisibilityChanged(value)
    }
}
