/*
 * Backs the chat input widget. Init coroutines copy the username and chat-enabled state from the
 * repositories into a UI state flow, and pass username update outcomes to the host app's listener.
 * On send, a message with a fresh UUID is first offered to the host app's interaction listener,
 * unless the player version is V1. If the host does not take it, the repository sends it in a
 * coroutine. The result then becomes an analytics report, a one-shot empty-message action or a log
 * entry.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.chat.presentation.input

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zendevia.analyticsevents.HostAppAnalyticsReporter
import com.zendevia.analyticsevents.VideoInfo
import com.zendevia.analyticsevents.livestream.LivestreamAnalyticEvent
import com.zendevia.common.player.LivestreamPlayerVersion
import com.zendevia.player.pager.livestreamplayer.Livestream
import com.zendevia.player.pager.livestreamplayer.internal.LivestreamImpl
import com.zendevia.player.pager.livestreamplayer.internal.log.LivestreamLogger
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.domain.ChatMessagesRepository
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.domain.SendChatMessageResult
import com.zendevia.player.pager.livestreamplayer.internal.widget.username.domain.UsernameRepository
import com.zendevia.utility.SingleEventFlow
import java.util.UUID
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * The livestreamImpl dependency supplies the host app's listeners and the predicates that classify
 * username update outcomes.
 */
internal class ChatInputViewModel(
    private val playerVersion: LivestreamPlayerVersion,
    private val videoInfo: VideoInfo,
    private val usernameRepository: UsernameRepository,
    private val chatMessagesRepository: ChatMessagesRepository,
    private val logger: LivestreamLogger,
    private val hostAppAnalyticsReporter: HostAppAnalyticsReporter,
    private val livestreamImpl: LivestreamImpl
) : ViewModel() {

    private val _actionFlow: MutableSharedFlow<Action> = SingleEventFlow<Action>()
    val actionFlow: SharedFlow<Action> = _actionFlow

    /**
     * Starts from a default ChatInputUiState; the init collectors then overwrite its username and
     * isVisible fields.
     */
    private val _uiState = MutableStateFlow(ChatInputUiState())
    val uiState: StateFlow<ChatInputUiState> = _uiState

    /**
     * The three collectors run as separate coroutines in viewModelScope, so they stop when the
     * ViewModel is cleared; collectLatest cancels unfinished handling of a value once a newer one
     * arrives.
     */
    init {
        viewModelScope.launch {
            usernameRepository.usernameStateFlow
                .collectLatest { username ->
                    _uiState.update { it.copy(username = username) }
                }
        }

        viewModelScope.launch {
            usernameRepository.usernameEventStateFlow
                .collectLatest { eventState ->
                    eventState?.let {

                        if (livestreamImpl.isUpdateUsernameError(eventState.isSame, eventState.error)) {
                            // A missing errorUsername is passed to the listener as an empty
                            // string.
                            livestreamImpl.updateUsernameListener?.onUsernameUpdateFailed(
                                videoInfo, eventState.errorUsername.orEmpty(), eventState.error
                            )
                        }

                        if (livestreamImpl.isUpdateUsernameSuccess(eventState.isSame, eventState.error)) {
                            livestreamImpl.updateUsernameListener?.onUsernameUpdateSuccessfully(
                                videoInfo, eventState.username
                            )
                        }
                    }
                }
        }

        viewModelScope.launch {
            chatMessagesRepository.chatEnabledFlow.collectLatest { isChatEnabled ->
                _uiState.update {
                    it.copy(
                        isVisible = isChatEnabled
                    )
                }
            }
        }
    }

    /**
     * The username is read at report time and becomes an empty string when it is null.
     */
    private fun reportMessageSentToHostApp(msgId: String, msg: String) = hostAppAnalyticsReporter.report(
        LivestreamAnalyticEvent.UserSentChatMessage(
            videoInfo, usernameRepository.usernameStateFlow.value.orEmpty(), msgId, msg
        )
    )

    /**
     * Returns false only when the host app's listener accepted the message. True means a send was
     * launched, not that it succeeded; the result is handled later in the coroutine.
     */
    fun onSendClicked(message: String): Boolean {
        // One UUID serves as the message id given to the host listener, the repository and the
        // analytics report.
        val msgId = UUID.randomUUID()
        val msg = Livestream.ChatMessage(
            username = usernameRepository.usernameStateFlow.value.orEmpty(),
            messageId = msgId.toString(),
            text = message
        )

        // For V1 the listener is never consulted, so the message always goes through the
        // repository.
        val interactionListener = livestreamImpl.interactionListener
        // The host app took over sending this message.
        if (playerVersion != LivestreamPlayerVersion.V1 && interactionListener != null &&
            interactionListener.onUserSendMessage(videoInfo, msg)
        ) {
            return false
        }
        viewModelScope.launch {
            val result = chatMessagesRepository.sendChatMessage(msgId, message)

            when (result) {
                // Only a successful send is reported to the host app; the name is read again here
                // and can differ from the sender name if it changed while sending.
                is SendChatMessageResult.Success -> reportMessageSentToHostApp(msgId.toString(), message)
                is SendChatMessageResult.Failed.EmptyChatMessageError -> {
                    // tryEmit does not suspend, and its return value is ignored.
                    _actionFlow.tryEmit(Action.ShowEmptyMessageError)
                }

                SendChatMessageResult.Failed.ConnectionError -> {
                    // Connection failures are only logged; nothing is emitted to the UI.
                    logger.e("Error sending chat message")
                }
            }
        }
        return true
    }

    /**
     * One-off UI events delivered through actionFlow rather than the persistent UI state.
     */
    interface Action {
        object ShowEmptyMessageError : Action
    }
}
