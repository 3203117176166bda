/*
 * Turns announcement text from the repository into UI state, and player events into animation
 * commands. The init block collects announcementTextFlow in viewModelScope. For each text it
 * updates visibility and text in uiStateFlow, and requests an animation reset when the text
 * differs. After setPlaybackObservable is called, each player state callback emits play or pause
 * to uiActionFlow, depending on whether the player is playing.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.announcement.presentation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zendevia.player.common.Playable
import com.zendevia.player.common.PlayerState
import com.zendevia.player.listeners.StateListener
import com.zendevia.player.pager.livestreamplayer.internal.widget.announcement.domain.AnnouncementRepository
import com.zendevia.player.player.Player
import com.zendevia.player.player.observable.PlayerPlaybackObservable
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

internal class AnnouncementViewModel(
    announcementRepository: AnnouncementRepository
) : ViewModel() {

    private val _uiStateFlow = MutableStateFlow(AnnouncementUiState())
    internal val uiStateFlow: StateFlow<AnnouncementUiState> = _uiStateFlow

    /**
     * Replay is zero, so actions emitted while nothing collects are lost. The one extra slot with
     * DROP_OLDEST lets tryEmit always succeed without suspending, and a slow collector sees only
     * the newest pending action.
     */
    private val _uiActionFlow =
        MutableSharedFlow<AnnouncementUiAction>(
            extraBufferCapacity = 1,
            onBufferOverflow = BufferOverflow.DROP_OLDEST
        )
    internal val uiActionFlow = _uiActionFlow as Flow<AnnouncementUiAction>

    // Keeps the announcement animation in sync with the player's playing state
    private val playbackStateListener = object : StateListener {
        override fun onPlayerEvent(state: PlayerState, playable: Playable, player: Player) {
            _uiActionFlow.tryEmit(
                if (player.isPlaying) AnnouncementUiAction.PlayAnimation else AnnouncementUiAction.PauseAnimation
            )
        }
    }

    init {
        announcementRepository.announcementTextFlow
            .onEach { text ->
                val isVisible = !text.isNullOrBlank()
                // This is computed before the state is overwritten. Sending the same text again
                // keeps the animation running, while null to blank counts as a change yet stays
                // invisible.
                val textChanged = uiStateFlow.value.text != text
                _uiStateFlow.value = _uiStateFlow.value.copy(isVisible = isVisible, text = text)
                if (textChanged) _uiActionFlow.tryEmit(AnnouncementUiAction.ResetAnimation)
            }
            .launchIn(viewModelScope)
    }

    fun setPlaybackObservable(playbackObservable: PlayerPlaybackObservable) {
        playbackObservable.addPlayerStateListener(playbackStateListener)
    }
}
