/*
 * Decides whether the player's close button is shown and whether its clicks count. State is
 * recomputed on every read of uiState and on every click. It depends on the compact story-block
 * check, PiP permission and a config flag. A confirmed click becomes an OnCloseClicked event on a
 * shared flow that CloseView collects.
 */
package com.zendevia.player.common.widget.enhance

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zendevia.common.widget.WidgetImage
import com.zendevia.player.common.pip.PipObservable
import com.zendevia.player.common.storyblock.StoryBlockCompactStateProvider
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch

internal class CloseViewModel(
    private val pipObservable: PipObservable,
    private val storyBlockCompactStateProvider: StoryBlockCompactStateProvider,
    private val closeIcon: WidgetImage?,
    private val pipIcon: WidgetImage?,
    private val showCloseWhenPipEnable: Boolean
) : ViewModel() {

    /**
     * No replay or buffer, so an event emitted while nobody collects is dropped.
     */
    private val _uiActionFlow: MutableSharedFlow<CloseUiAction> = MutableSharedFlow()

    sealed interface State {
        object Close : State
        object HideIcon : State

        fun toCloseUiState(
            closeIcon: WidgetImage?,
            pipIcon: WidgetImage?
        ): CloseUiState {
            return when (this) {
                is Close -> CloseUiState(isCloseVisible = true, closeIcon)
                is HideIcon -> CloseUiState(isCloseVisible = false, customCloseIcon = null)
            }
        }
    }

    /**
     * Close needs all three to pass, for example not compact, PiP allowed and flag true. Any
     * single failing check gives HideIcon.
     */
    private fun getState(): State {
        return if (storyBlockCompactStateProvider.isInCompactStoryBlockView()
            || !pipObservable.isPipAllowed
            || !showCloseWhenPipEnable
        ) {
            State.HideIcon
        } else {
            State.Close
        }
    }

    private fun sendUiAction(uiAction: CloseUiAction) {
        // emit can suspend, so it runs in viewModelScope and is cancelled when the view model is
        // cleared.
        viewModelScope.launch {
            _uiActionFlow.emit(uiAction)
        }
    }

    val uiState: CloseUiState get() {
        return getState().toCloseUiState(closeIcon, pipIcon)
    }

    val uiActionFlow: SharedFlow<CloseUiAction> by ::_uiActionFlow

    fun onClicked() {
        // Re-checked at click time, so a click while the state is HideIcon does nothing.
        when (getState()) {
            State.Close -> sendUiAction(CloseUiAction.OnCloseClicked)
            State.HideIcon -> Unit
        }
    }

}
