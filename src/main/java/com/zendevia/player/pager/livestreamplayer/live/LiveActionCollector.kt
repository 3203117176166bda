/*
 * Acts as a flow collector that hands each emitted LiveUiAction to the fragment's handleUiAction,
 * one at a time in emission order.
 */
package com.zendevia.player.pager.livestreamplayer.live

import com.zendevia.player.pager.livestreamplayer.internal.live.LiveUiAction
import kotlinx.coroutines.flow.FlowCollector

internal class LiveActionCollector(private val fragment: LiveFragmentV2) : FlowCollector<LiveUiAction> {
    override suspend fun emit(value: LiveUiAction) {
        fragment.handleUiAction(value)
    }
}
