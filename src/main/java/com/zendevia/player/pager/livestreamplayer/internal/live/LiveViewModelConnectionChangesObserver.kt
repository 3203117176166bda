package com.zendevia.player.pager.livestreamplayer.internal.live

/**
 * Observes connection changes and will try to connect the websocket if internet is switched on.
 */
internal class LiveViewModelConnectionChangesObserver(
    private val viewModel: LiveViewModel,
) {

    suspend operator fun invoke(isNetworkAvailable: Boolean) {
        with(viewModel) {
            // Only regained connectivity does anything here. A lost network triggers nothing.
            if (isNetworkAvailable) {
                logger.i("${streamable.id} - Network is available, trying to connect channel if not connected")
                connectWebSocket()
            }
        }
    }
}
