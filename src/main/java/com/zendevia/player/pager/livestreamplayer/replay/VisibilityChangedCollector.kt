/*
 * Passes each string the flow emits straight to the replay fragment's handleVisibilityChanged,
 * unchanged and in the order it arrives.
 */
package com.zendevia.player.pager.livestreamplayer.replay

import kotlinx.coroutines.flow.FlowCollector

internal class VisibilityChangedCollector(
    private val fragment: ReplayFragmentV2
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        fragment.handleVisibilityChanged(value)
    }
}
