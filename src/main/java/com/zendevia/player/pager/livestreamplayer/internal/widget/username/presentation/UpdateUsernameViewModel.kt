/*
 * Holds the UI state for a username-change entry button and its dialog, exposed as one StateFlow
 * that every method rewrites through atomic update calls. Two coroutines started at construction
 * feed it: one copies the repository's current username into the dialog, the other closes the
 * dialog when picture-in-picture mode turns on. User events open the dialog, enable save from the
 * typed text, cancel, or run the update use case. A successful update hides both the button and
 * the dialog, while a server failure shows the returned message.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.username.presentation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zendevia.player.common.pip.PipObservable
import com.zendevia.player.pager.livestreamplayer.internal.widget.username.domain.UsernameRepository
import com.zendevia.player.pager.livestreamplayer.internal.widget.username.domain.usecase.UpdateUsernameUseCase
import com.zendevia.player.pager.livestreamplayer.internal.widget.username.domain.usecase.UpdateUsernameUseCase.Result
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

internal class UpdateUsernameViewModel(
    private val usernameRepository: UsernameRepository,
    private val updateUsernameUseCase: UpdateUsernameUseCase,
    private val pipObservable: PipObservable
) : ViewModel() {

    private val _uiStatesFlow = MutableStateFlow(UiState())
    val uiStatesFlow: StateFlow<UiState> = _uiStatesFlow

    init {
        viewModelScope.launch {
            usernameRepository.usernameStateFlow.collectLatest { currentUsername ->
                _uiStatesFlow.update { state ->
                    state.copy(dialogState = state.dialogState.copy(currentUsername = currentUsername))
                }
            }
        }

        viewModelScope.launch {
            pipObservable.isInPipModeStateFlow.collectLatest { isInPipMode ->
                if (!isInPipMode) return@collectLatest
                _uiStatesFlow.update { state ->
                    state.copy(dialogState = state.dialogState.copy(isVisible = false))
                }
            }
        }
    }

    fun onUpdateClicked() {
        // Opening resets save to disabled and clears any earlier server message, so save stays off
        // until onUsernameTextChanged sees non-blank text.
        _uiStatesFlow.update { state ->
            state.copy(dialogState = state.dialogState.copy(isVisible = true, isSaveEnabled = false, errorMessage = null))
        }
    }

    fun onDialogSaveClicked(newUsername: String) {
        viewModelScope.launch {
            // The dialog keeps its current state while the use case runs; only the returned result
            // changes it.
            val result = updateUsernameUseCase(newUsername)
            when (result) {
                Result.Success -> {
                    _uiStatesFlow.update { state ->
                        state.copy(
                            isUpdateVisible = false,
                            dialogState = state.dialogState.copy(isVisible = false)
                        )
                    }
                }

                is Result.Failed.EmptyUsernameError -> {
                    // error() throws IllegalStateException inside the launched coroutine instead
                    // of updating state.
                    error("Empty username should not happen, cause the save button will remain disabled if input is blank")
                }

                is Result.Failed.ServerError -> {
                    // The dialog stays open with the message, so the user can edit the name and
                    // try again.
                    _uiStatesFlow.update { state ->
                        state.copy(dialogState = state.dialogState.copy(errorMessage = result.errorMessage))
                    }
                }
            }
        }
    }

    fun onUsernameTextChanged(input: String) {
        // Whitespace-only input such as "  " counts as blank, so save stays disabled.
        _uiStatesFlow.update { state ->
            state.copy(dialogState = state.dialogState.copy(isSaveEnabled = input.isNotBlank()))
        }
    }

    fun onDialogCancelClicked() {
        _uiStatesFlow.update { state ->
            state.copy(dialogState = state.dialogState.copy(isVisible = false))
        }
    }

    /**
     * isUpdateVisible starts true and is set false only after a successful save.
     */
    data class UiState(
        val isUpdateVisible: Boolean = true,
        val dialogState: DialogState = DialogState()
    ) {
        /**
         * currentUsername stays null until the repository flow emits a value.
         */
        data class DialogState(
            val isVisible: Boolean = false,
            val currentUsername: String? = null,
            val isSaveEnabled: Boolean = false,
            val errorMessage: String? = null
        )
    }
}
