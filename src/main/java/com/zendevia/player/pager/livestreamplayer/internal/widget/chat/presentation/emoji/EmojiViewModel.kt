/*
 * Sends a tapped emoji as a chat message through the repository and turns the result into UI
 * actions. Each call launches its own coroutine in viewModelScope. Only the empty-message failure
 * reaches the view, as a one-off action on actionFlow.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.chat.presentation.emoji

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.zendevia.player.pager.livestreamplayer.internal.log.LivestreamLogger
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.domain.ChatMessagesRepository
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.domain.SendChatMessageResult
import com.zendevia.utility.SingleEventFlow

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch

internal class EmojiViewModel(
    private val chatMessagesRepository: ChatMessagesRepository,
    private val logger: LivestreamLogger
) : ViewModel() {

    private val _actionFlow: MutableSharedFlow<Action> = SingleEventFlow()
    val actionFlow: SharedFlow<Action> get() = _actionFlow

    fun onSendClicked(message: String) {
        viewModelScope.launch {
            // Each send gets a fresh random UUID, so tapping the same emoji twice produces two
            // distinct messages.
            when (chatMessagesRepository.sendChatMessage(id = java.util.UUID.randomUUID(), message = message)) {
                SendChatMessageResult.Success -> Unit
                is SendChatMessageResult.Failed.EmptyChatMessageError -> {
                    _actionFlow.tryEmit(Action.ShowEmptyMessageError)
                }
                // Connection failures are only logged, and the user sees nothing.
                SendChatMessageResult.Failed.ConnectionError -> {
                    logger.e("Error sending emoji message")
                }
            }
        }
    }

    fun destroy() {
    }

    internal sealed interface Action {
        object ShowEmptyMessageError : Action
    }
}
