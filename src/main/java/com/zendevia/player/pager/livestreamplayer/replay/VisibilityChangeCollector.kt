/*
 * Collects element ids from a flow and passes each one to the fragment's visibility handler.
 */
package com.zendevia.player.pager.livestreamplayer.replay

import kotlinx.coroutines.flow.FlowCollector

internal class VisibilityChangeCollector(
    private val fragment: ReplayFragment
) : FlowCollector<String> {
    override suspend fun emit(elementId: String) {
        fragment.handleVisibilityChanged(elementId)
    }
}
