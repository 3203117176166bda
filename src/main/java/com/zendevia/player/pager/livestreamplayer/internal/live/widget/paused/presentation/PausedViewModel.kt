/*
 * Turns the repository's paused flag into UI state: each boolean becomes a State object, that
 * state flow starts as UnPaused in viewModelScope, and it is mapped again to a PausedUiState for
 * observers.
 */
package com.zendevia.player.pager.livestreamplayer.internal.live.widget.paused.presentation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.zendevia.player.pager.livestreamplayer.internal.live.widget.paused.domain.PausedRepository

import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

internal class PausedViewModel(
    pausedRepository: PausedRepository
) : ViewModel() {

    sealed interface State {
        object UnPaused : State
        object Paused : State

        fun toPausedUiState(): PausedUiState {
            return when(this) {
                UnPaused -> PausedUiState(false)
                Paused -> PausedUiState(true)
            }
        }
    }

    /**
     * Eager sharing starts collecting the repository flow as soon as the ViewModel is built, so
     * the state is current before any observer subscribes; collection stops when viewModelScope is
     * cleared.
     */
    private val state: StateFlow<State> = pausedRepository.isPausedStatusEventFlow
        .map { isPaused ->
            if (isPaused) State.Paused else State.UnPaused
        }
        .stateIn(viewModelScope, SharingStarted.Eagerly, initialValue = State.UnPaused)

    internal val uiState: StateFlow<PausedUiState> = state.map { state ->
        state.toPausedUiState()
    }.stateIn(viewModelScope, SharingStarted.Eagerly, initialValue = PausedUiState())
}
