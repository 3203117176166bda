/*
 * Collects PollUiAction values and acts only on InputTimeout; every other action is ignored. It
 * shares state with PollViewV2 through the view's hideModelJob field, which is replaced on each
 * timeout.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.poll.presentation

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.zendevia.player.common.widget.poll.presentation.PollUiAction
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

// On input timeout, restarts the job that collapses the poll after the show timeout.
internal class UiActionCollector(
        private val pollView: PollViewV2,
        private val lifecycleOwner: LifecycleOwner,
) : FlowCollector<PollUiAction> {

    override suspend fun emit(action: PollUiAction) {
        if (action == PollUiAction.InputTimeout) {
            // Cancelling first means repeated timeouts restart the countdown instead of queuing
            // several collapse calls.
            pollView.hideModelJob?.cancel()
            pollView.hideModelJob = lifecycleOwner.lifecycleScope.launch {
                delay(timeMillis = pollView.moduleShowTimeOut)
                pollView.requestCollapse()
            }
        }
    }

}
