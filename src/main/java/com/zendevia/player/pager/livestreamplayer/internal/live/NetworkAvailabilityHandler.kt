/*
 * On a true availability signal, logs and asks the view model to connect its web socket; a false
 * signal does nothing.
 */
package com.zendevia.player.pager.livestreamplayer.internal.live

private class NetworkAvailabilityHandler(private val viewModel: LiveViewModel) {
    suspend operator fun invoke(available: Boolean) {
        if (available) {
            viewModel.logger.i("${viewModel.streamable.id} - Network is available, trying to connect channel if not connected")
            viewModel.connectWebSocket()
        }
    }
}
