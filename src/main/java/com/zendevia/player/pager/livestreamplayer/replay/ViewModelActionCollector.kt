/*
 * Flow collector that hands each action emitted by the replay view model to the fragment's
 * handleViewModelAction, in emission order.
 */
package com.zendevia.player.pager.livestreamplayer.replay

import com.zendevia.player.pager.livestreamplayer.internal.replay.ReplayViewModel
import kotlinx.coroutines.flow.FlowCollector

internal class ViewModelActionCollector(
    private val fragment: ReplayFragment
) : FlowCollector<ReplayViewModel.Action> {
    override suspend fun emit(action: ReplayViewModel.Action) {
        fragment.handleViewModelAction(action)
    }
}
