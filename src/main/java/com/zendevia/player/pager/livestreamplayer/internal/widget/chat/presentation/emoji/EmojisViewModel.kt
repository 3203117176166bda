/*
 * Holds whether the emoji panel of a livestream chat is open, and sends a chosen emoji as a chat
 * message. A private State flow starts InActive and is mapped into uiState, which is collected
 * eagerly in viewModelScope so it follows every change. onToggleVisibility flips the state, while
 * onHide and onInitialized close the panel. onSendClicked sends only while the panel is open, and
 * closes it first. The send runs in a coroutine: a success is reported to the host app with the
 * message id and the current username, and empty-message and connection failures are logged.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.chat.presentation.emoji

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zendevia.analyticsevents.HostAppAnalyticsReporter
import com.zendevia.analyticsevents.VideoInfo
import com.zendevia.analyticsevents.livestream.LivestreamAnalyticEvent.UserSentChatMessage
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

/**
 * View model for emojis widget.
 *
 * @param videoInfo video info to which this widget is bound
 * @param usernameRepository repository to fetch username
 * @param chatMessagesRepository repository to send messages
 * @param logger logger for send errors
 * @param hostAppAnalyticsReporter to report events to HostApp
 */
internal class EmojisViewModel(
    private val videoInfo: VideoInfo,
    private val usernameRepository: UsernameRepository,
    private val chatMessagesRepository: ChatMessagesRepository,
    private val logger: LivestreamLogger,
    private val hostAppAnalyticsReporter: HostAppAnalyticsReporter
) : ViewModel() {

    sealed interface State {

        fun toEmojisUiState(): EmojisUiState = when (this) {
            Active -> EmojisUiState(true)
            InActive -> EmojisUiState(false)
        }

        object Active : State
        object InActive : State
    }

    /**
     * All panel changes go through this flow, and the initial InActive value means the panel
     * starts hidden.
     */
    private val state = MutableStateFlow<State>(State.InActive)

    /**
     * UI state to show.
     */
    val uiState: StateFlow<EmojisUiState> = state
        .map { it.toEmojisUiState() }
        .stateIn(
            initialValue = EmojisUiState(),
            started = SharingStarted.Eagerly,
            scope = viewModelScope
        )

    private fun reportMessageSentToHostApp(msgId: String, msg: String) {
        // A username that is not yet known (null) is reported as an empty string.
        val username = usernameRepository.usernameStateFlow.value ?: ""
        hostAppAnalyticsReporter.report(
            UserSentChatMessage(
                videoInfo,
                username,
                msgId,
                msg
            )
        )
    }

    fun onInitialized() {
        state.value = State.InActive
    }

    fun onSendClicked(message: String) {
        // MutableStateFlow.update may run this lambda more than once if another thread changes the
        // state at the same time.
        state.update { currentState ->
            when (currentState) {
                State.Active -> {
                    State.InActive
                }

                State.InActive -> {
                    // This non-local return exits onSendClicked itself, so a click while the panel
                    // is closed sends nothing and leaves the state unchanged.
                    return
                }
            }
        }
        viewModelScope.launch {
            // A fresh id for each send ties the repository message to its analytics event, which
            // receives the same id as a string.
            val msgId = UUID.randomUUID()
            val result =
                chatMessagesRepository.sendChatMessage(msgId, message)
            if (result is SendChatMessageResult.Success) {
                // Only a successful send is reported to the host app.
                reportMessageSentToHostApp(msgId.toString(), message)
            } else if (result is SendChatMessageResult.Failed.EmptyChatMessageError) {
                // Empty-message failures are logged as errors, while connection failures are
                // logged only as warnings.
                logger.e("Error sending emoji message: EmptyChatMessageError!")
            } else if (result == SendChatMessageResult.Failed.ConnectionError) {
                logger.w("Error sending emoji message: ConnectionError")
            }
        }
    }

    /**
     * Each call flips the state; for example, two calls in a row starting from InActive end back
     * at InActive.
     */
    fun onToggleVisibility() {
        state.update { currentState ->
            when (currentState) {
                State.Active -> {
                    State.InActive
                }

                State.InActive -> {
                    State.Active
                }
            }
        }
    }

    fun onHide() {
        state.update { currentState ->
            when (currentState) {
                State.Active -> {
                    State.InActive
                }

                State.InActive -> {
                    // The panel is already hidden, so the return exits onHide without touching the
                    // flow.
                    return
                }
            }
        }
    }
}
