package com.zendevia.player.pager.livestreamplayer.internal.widget.poll.presentation

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.Flow

// Collects the flow each time the lifecycle reaches the given state, stopping when it drops below it.
internal suspend fun <T> launchCollect(
    lifecycleOwner: LifecycleOwner,
    state: Lifecycle.State,
    flow: Flow<T>,
    block: suspend ((T) -> Unit)
) {
    // repeatOnLifecycle suspends until the lifecycle is destroyed, so the calling coroutine stays
    // suspended until then.
    lifecycleOwner
            .lifecycle
            .repeatOnLifecycle(state) {
                // Cancelled when the lifecycle drops below state; each return to state starts a
                // fresh collect.
                launchCollectInner(
                        flow = flow,
                        block = block
                )
            }
}
