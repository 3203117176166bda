/*
 * Decides what the player's corner control shows and what a tap on it does: a compact story block,
 * a player where PiP is allowed, or neither. State is recomputed from the providers on every read,
 * so uiState and onClicked follow live conditions rather than a cached value. Taps become
 * PlayerControlUiAction values emitted on a shared flow that the view collects. Entering PiP is
 * requested from here through the PiP commander.
 */
package com.zendevia.player.common.widget.close

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zendevia.common.widget.WidgetImage
import com.zendevia.error.FwErrorReporter
import com.zendevia.error.player.PlayerError
import com.zendevia.logger.LogTarget
import com.zendevia.player.common.PlayerLogger
import com.zendevia.player.common.pip.PipCommander
import com.zendevia.player.common.pip.PipObservable
import com.zendevia.player.common.storyblock.StoryBlockCommander
import com.zendevia.player.common.storyblock.StoryBlockCompactStateProvider
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch

internal class PlayerControlViewModel(
    private val pipObservable: PipObservable,
    private val storyBlockCompactStateProvider: StoryBlockCompactStateProvider,
    private val pipCommander: PipCommander,
    private val logger: PlayerLogger,
    private val errorReporter: FwErrorReporter,
    private val closeIcon: WidgetImage?,
    private val pipIcon: WidgetImage?,
    private val showFullScreenIconOnStoryBlock: Boolean,
    private val storyBlockCommander: StoryBlockCommander?
) : ViewModel() {

    private val isPlayingFlow = MutableStateFlow(false)
    /**
     * Conditions are checked in order: a compact story block wins over PiP, and PiP wins over
     * Close. For example, a compact story block with PiP allowed still yields StoryBlock or
     * StoryBlockHideIcon, depending on showFullScreenIconOnStoryBlock.
     */
    private val state: State
        get() = when {
            storyBlockCompactStateProvider.isInCompactStoryBlockView() -> {
                if (showFullScreenIconOnStoryBlock) {
                    State.StoryBlock
                } else {
                    State.StoryBlockHideIcon
                }
            }
            pipObservable.isPipAllowed -> State.PiP
            else -> State.Close
        }

    val uiState: PlayerControlUiState
        get() = state.toCloseUiState(closeIcon, pipIcon)

    /**
     * No replay or buffer is configured, so an action emitted while nothing collects is dropped,
     * and an emit waits until active collectors take it.
     */
    private val _uiActionFlow = MutableSharedFlow<PlayerControlUiAction>()
    val uiActionFlow: SharedFlow<PlayerControlUiAction> by ::_uiActionFlow

    private fun sendUiAction(uiAction: PlayerControlUiAction) {
        // Launching in viewModelScope lets the non-suspending click handler emit, and pending
        // emissions are cancelled when the view model is cleared.
        viewModelScope.launch { _uiActionFlow.emit(uiAction) }
    }

    private fun onPipClicked() {
        // A failure is only logged and reported as FailedToEnterPip; nothing is rethrown to the
        // caller.
        pipCommander.enterPip(
            onError = { e ->
                logger.e("Error entering PiP mode: $e", LogTarget.EXTERNAL)
                errorReporter.report(PlayerError.FailedToEnterPip)
            }
        )
    }

    fun onClicked() {
        when (state) {
            State.Close -> sendUiAction(PlayerControlUiAction.OnCloseClicked)
            State.PiP -> {
                onPipClicked()
                // OnPipClicked is emitted once enterPip returns, whether or not onError fired.
                sendUiAction(PlayerControlUiAction.OnPipClicked)
            }
            is State.StoryBlock -> {
                sendUiAction(PlayerControlUiAction.OnFullscreenClicked)
                storyBlockCommander?.onUserPlayVideo()
            }
            State.StoryBlockHideIcon -> { // Do nothing
            }
        }
    }

    fun onPlayingStateChanged(isPlaying: Boolean) {
        // A StateFlow holds only the latest value, so repeating the same flag changes nothing.
        isPlayingFlow.value = isPlaying
    }

    sealed interface State {
        /**
         * Close is the only state that carries the custom close icon. Every other state carries
         * the custom PiP icon and no close icon, and StoryBlockHideIcon sets only
         * hideFullScreenIcon, leaving the visibility flags at their defaults.
         */
        fun toCloseUiState(closeIcon: WidgetImage?, pipIcon: WidgetImage?): PlayerControlUiState {
            return when (this) {
                is State.Close -> PlayerControlUiState(
                    isCloseVisible = true,
                    customCloseIcon = closeIcon,
                    customPipIcon = null
                )
                is State.StoryBlock -> PlayerControlUiState(
                    isFullScreenVisible = true,
                    customCloseIcon = null,
                    customPipIcon = pipIcon
                )
                is State.PiP -> PlayerControlUiState(
                    isPipVisible = true,
                    customCloseIcon = null,
                    customPipIcon = pipIcon
                )
                is State.StoryBlockHideIcon -> PlayerControlUiState(
                    customCloseIcon = null,
                    customPipIcon = pipIcon,
                    hideFullScreenIcon = true
                )
            }
        }

        object Close : State
        object PiP : State
        object StoryBlock : State
        object StoryBlockHideIcon : State
    }
}
