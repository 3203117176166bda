/*
 * Keeps an emoji picker's visibility as a two-value state and turns a typed message into a chat
 * send. uiState maps that state to a visibility flag for the UI. onToggleVisibility flips the
 * state, while onInitialized and onHide force it to hidden. onSendClicked first offers the message
 * to the host app's interaction listener, which can take it over. Otherwise the message is sent
 * only if the picker is visible, and the picker closes as it goes out. A successful send is
 * reported to analytics, and known failures are logged.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.chat.presentation.emoji

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zendevia.analyticsevents.HostAppAnalyticsReporter
import com.zendevia.analyticsevents.VideoInfo
import com.zendevia.analyticsevents.livestream.LivestreamAnalyticEvent
import com.zendevia.player.pager.livestreamplayer.Livestream
import com.zendevia.player.pager.livestreamplayer.internal.LivestreamImpl
import com.zendevia.player.pager.livestreamplayer.internal.log.LivestreamLogger
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.domain.ChatMessagesRepository
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.domain.SendChatMessageResult
import com.zendevia.player.pager.livestreamplayer.internal.widget.username.domain.UsernameRepository
import java.util.UUID
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

internal class EmojisViewModelV2(
    private val videoInfo: VideoInfo,
    private val usernameRepository: UsernameRepository,
    private val chatMessagesRepository: ChatMessagesRepository,
    private val logger: LivestreamLogger,
    private val hostAppAnalyticsReporter: HostAppAnalyticsReporter,
    private val livestreamImpl: LivestreamImpl
) : ViewModel() {

    internal sealed interface State {
        fun toEmojisUiState(): EmojisUiState = when (this) {
            is InActive -> EmojisUiState(isVisible = false)
            is Active -> EmojisUiState(isVisible = true)
        }
        object Active : State
        object InActive : State
    }

    /**
     * Starts hidden, and every state change goes through this flow.
     */
    private val state = MutableStateFlow<State>(State.InActive)
    /**
     * SharingStarted.Eagerly starts the mapping as soon as the ViewModel is built, so
     * uiState.value follows the state even with no collector. EmojisUiState() is shown only until
     * the first mapped value arrives.
     */
    val uiState: StateFlow<EmojisUiState> = state
        .map { it.toEmojisUiState() }
        .stateIn(viewModelScope, SharingStarted.Eagerly, EmojisUiState())

    /**
     * A null username is reported as an empty string, the same fallback that onSendClicked uses.
     */
    private fun reportMessageSentToHostApp(msgId: String, msg: String) {
        hostAppAnalyticsReporter.report(
            LivestreamAnalyticEvent.UserSentChatMessage(
                videoInfo = videoInfo,
                username = usernameRepository.usernameStateFlow.value ?: "",
                msgId = msgId,
                msg = msg,
            )
        )
    }

    fun onInitialized() {
        state.value = State.InActive
    }

    fun onSendClicked(message: String) {
        // The same id goes into the listener's message, the repository send and the analytics
        // report, so all three refer to one message.
        val msgId = UUID.randomUUID()
        val chatMessage = Livestream.ChatMessage(
            usernameRepository.usernameStateFlow.value ?: "",
            msgId.toString(),
            message,
        )
        // The host app may consume the message itself
        if (livestreamImpl.interactionListener?.onUserSendMessage(videoInfo, chatMessage) == true) {
            return
        }

        // update is inline, so this return leaves onSendClicked itself. A hidden picker sends
        // nothing, even though the listener has already seen the message. A visible picker is
        // hidden before the send starts.
        state.update {
            when (it) {
                is State.InActive -> return
                is State.Active -> State.InActive
            }
        }

        // The send runs in viewModelScope and is cancelled if the ViewModel is cleared.
        viewModelScope.launch {
            val result = chatMessagesRepository.sendChatMessage(msgId, message)
            when (result) {
                // Only a successful send is reported to the host app.
                is SendChatMessageResult.Success -> reportMessageSentToHostApp(
                    msgId = msgId.toString(),
                    msg = message
                )
                is SendChatMessageResult.Failed -> {
                    // Failed subtypes other than these two are ignored without logging.
                    when (result) {
                        is SendChatMessageResult.Failed.EmptyChatMessageError -> logger.e("Error sending emoji message: EmptyChatMessageError!")
                        SendChatMessageResult.Failed.ConnectionError -> logger.w("Error sending emoji message: ConnectionError")
                        else -> Unit
                    }
                }
            }.let { }
        }
    }

    fun onToggleVisibility() {
        state.update {
            when (it) {
                is State.Active -> State.InActive
                is State.InActive -> State.Active
            }
        }
    }

    /**
     * This has no effect when the picker is already hidden, so repeated calls are harmless.
     */
    fun onHide() {
        state.update {
            when (it) {
                is State.Active -> State.InActive
                else -> it
            }
        }
    }
}
