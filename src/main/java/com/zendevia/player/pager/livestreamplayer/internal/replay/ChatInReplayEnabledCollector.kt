/*
 * Applies each emitted chat-in-replay flag to the model, opening the websocket when it is true and
 * closing it when false.
 */
package com.zendevia.player.pager.livestreamplayer.internal.replay

import kotlinx.coroutines.flow.FlowCollector

internal class ChatInReplayEnabledCollector(
    private val model: ReplayViewModel
) : FlowCollector<Boolean> {
    override suspend fun emit(isChatEnabled: Boolean) {
        // Input shows only when replay messaging is also enabled, so a true flag can connect the
        // socket while input stays hidden.
        model._shouldShowChatInput.value = isChatEnabled && model.isReplayMessagingEnabled()
        if (isChatEnabled) {
            model.connectWebSocket()
        } else {
            // With no controller, a false flag changes only input visibility.
            model.livestreamWebSocketController?.disconnect()
        }
    }
}
