/*
 * Turns incoming heart events and the user's own taps into a displayed heart total and one-shot
 * animation signals. The init block starts two collectors in viewModelScope. One emits a signal
 * for each non-empty batch and raises the total. The other mirrors whether the count is enabled.
 * Taps update the same state locally before sending.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.heart.presentation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zendevia.analyticsevents.VideoInfo
import com.zendevia.common.player.LivestreamPlayerVersion
import com.zendevia.player.pager.livestreamplayer.internal.LivestreamImpl
import com.zendevia.player.pager.livestreamplayer.internal.widget.heart.domain.HeartRepository
import com.zendevia.player.pager.livestreamplayer.internal.widget.heart.domain.usecase.SendHeartUseCase
import com.zendevia.utility.SingleEventFlow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

internal class HeartViewModel(
    private val playerVersion: LivestreamPlayerVersion,
    private val videoInfo: VideoInfo,
    heartRepository: HeartRepository,
    private val sendHeartUseCase: SendHeartUseCase,
    private val livestreamImpl: LivestreamImpl
) : ViewModel() {

    private val _uiState = MutableStateFlow(HeartViewUiState())
    internal val uiState: StateFlow<HeartViewUiState> = _uiState

    /**
     * Each emitted 1 marks one animation to play, whatever the batch size.
     */
    private val _heartsFlow: MutableSharedFlow<Int> = SingleEventFlow<Int>()
    internal val heartsFlow: SharedFlow<Int> = _heartsFlow

    init {
        heartRepository.heartFlow.onEach { heartEvent ->
            if (heartEvent.batchCount > 0) _heartsFlow.tryEmit(1)
            // The total only ever rises: if local taps show 42 and the repository reports 40, the
            // 40 is ignored.
            if (heartEvent.totalCount > 0 && heartEvent.totalCount > uiState.value.totalHeartCount) {
                _uiState.update { it.copy(totalHeartCount = heartEvent.totalCount) }
            }
        }.launchIn(viewModelScope)

        viewModelScope.launch {
            heartRepository.heartCountEnabledFlow.collectLatest { isEnabled ->
                _uiState.update { it.copy(enabledHeartCount = isEnabled) }
            }
        }
    }

    /**
     * Applies the local effect on V1, when no listener exists, or when the listener returns
     * anything but true. A true return skips the signal, count, send and callback.
     */
    fun onHeartClick(onHeartSent: () -> Unit) {
        // On newer players a host listener may consume the like instead
        if (playerVersion == LivestreamPlayerVersion.V1 ||
            livestreamImpl.interactionListener?.onUserSendLike(videoInfo) != true
        ) {
            _heartsFlow.tryEmit(1)
            _uiState.update { it.copy(totalHeartCount = it.totalHeartCount + 1) }
            sendHeartUseCase()
            onHeartSent()
        }
    }
}
