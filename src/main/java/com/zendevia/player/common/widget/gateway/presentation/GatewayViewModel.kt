/*
 * Drives the lock screen for one gateway id inside one embed instance. The starting state comes
 * from the repository's unlocked set and the current PiP mode. Two coroutines started in init then
 * follow the repository's unlocked ids and the shared PiP flow, while onEnterClicked goes through
 * Checking to Unlocked or an error.
 */
package com.zendevia.player.common.widget.gateway.presentation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zendevia.player.common.pip.PipObservable
import com.zendevia.player.common.widget.gateway.domain.GatewayRepository
import com.zendevia.player.common.widget.gateway.domain.model.GatewayUnlockResult
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

internal class GatewayViewModel(
    private val embedInstanceId: String,
    private val id: String,
    private val repository: GatewayRepository,
    private val pipObservable: PipObservable
) : ViewModel() {

    /**
     * Seeded synchronously, so a gateway unlocked earlier starts as Unlocked(wasUnlockedBefore =
     * true) before any collector runs.
     */
    private val _uiState = MutableStateFlow<UiState>(
        if (repository.isUnlocked(id)) {
            UiState.Unlocked(wasUnlockedBefore = true)
        } else {
            UiState.Locked(isPip = pipObservable.isInPipMode(embedInstanceId))
        }
    )
    val uiState: StateFlow<UiState> by ::_uiState

    init {
        // Checking if Gateway was already unlocked
        viewModelScope.launch {
            // Only ever moves toward Unlocked; an id later missing from the set leaves the current
            // state unchanged.
            repository.unlockedIdsStateFlow.collectLatest { unlockedIds ->
                if (unlockedIds.contains(id)) {
                    _uiState.value = UiState.Unlocked(wasUnlockedBefore = true)
                }
            }
        }

        // Watching for PiP-mode
        viewModelScope.launch {
            pipObservable.isInPipModeStateFlow.collectLatest { isInPipMode ->
                // ignore state of pip for other instances
                if (pipObservable.embedInstanceId != embedInstanceId) {
                    return@collectLatest
                }

                _uiState.update { state ->
                    when (state) {
                        // Checking and both errors also become Locked with the new PiP flag, so a
                        // PiP change clears a shown error; Unlocked is kept.
                        UiState.Checking,
                        UiState.Error.UnknownError,
                        UiState.Error.WrongPassword,
                        is UiState.Locked -> UiState.Locked(isPip = isInPipMode)
                        is UiState.Unlocked -> state
                    }
                }
            }
        }
    }

    private fun validatePassword(password: String): Boolean {
        return password.isNotEmpty()
    }

    fun onEnterClicked(password: String) {
        // An empty password reports WrongPassword at once without calling the repository.
        if (!validatePassword(password)) {
            _uiState.value = UiState.Error.WrongPassword
        } else {
            _uiState.value = UiState.Checking
            viewModelScope.launch {
                // wasUnlockedBefore is false only on this path, which separates a fresh unlock
                // from the Unlocked states set at start or by the repository flow.
                _uiState.value = when (repository.unlockGateway(id, password)) {
                    GatewayUnlockResult.Unlocked -> UiState.Unlocked(wasUnlockedBefore = false)
                    GatewayUnlockResult.Error.WrongPassword -> UiState.Error.WrongPassword
                    is GatewayUnlockResult.Error.UnknownError -> UiState.Error.UnknownError
                }
            }
        }
    }

    sealed interface UiState {
        data class Locked(val isPip: Boolean) : UiState
        object Checking : UiState

        sealed interface Error : UiState {
            object WrongPassword : Error
            object UnknownError : Error
        }

        data class Unlocked(val wasUnlockedBefore: Boolean) : UiState
    }
}
