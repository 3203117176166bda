/*
 * For each username state marked as customized, disconnects the view model's livestream web socket
 * and then connects it again; all other states are ignored.
 */
package com.zendevia.player.pager.livestreamplayer.internal.live

import com.zendevia.player.pager.livestreamplayer.internal.widget.username.domain.UsernameState

import kotlinx.coroutines.flow.FlowCollector

private class UsernameCollector(private val viewModel: LiveViewModel):FlowCollector<UsernameState> {
    override suspend fun emit(state: UsernameState) {
        if(state.isCustomize) {
            viewModel.livestreamWebSocketController.disconnect()
            viewModel.connectWebSocket()
        }
    }

}
