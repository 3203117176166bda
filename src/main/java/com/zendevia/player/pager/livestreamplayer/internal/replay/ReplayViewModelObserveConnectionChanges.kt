/*
 * Reconnects the replay websocket when the network becomes available while chat input is shown.
 */
package com.zendevia.player.pager.livestreamplayer.internal.replay

import com.zendevia.common.NetworkMonitor

import kotlinx.coroutines.flow.collectLatest

internal suspend fun ReplayViewModel.observeConnectionChanges(monitor: NetworkMonitor) {
    // Suspends for as long as this flow is collected; collectLatest cancels an unfinished block
    // when a newer state arrives.
    monitor.networkAvailableStateFlow.collectLatest { networkAvailable ->
        if (networkAvailable && _shouldShowChatInput.value) {
            connectWebSocket()
        }
    }
}
