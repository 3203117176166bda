/*
 * Holds one PlayButtonState in a MutableStateFlow and turns each change into a UI state that
 * carries the play and pause icons. Every mutator copies the current value and changes only its
 * own fields, so the other fields keep their last values. The mapped flow is collected eagerly in
 * viewModelScope. Click analytics come from the parent class.
 */
package com.zendevia.player.common.widget.playpause

import androidx.lifecycle.viewModelScope
import com.zendevia.common.widget.WidgetImage
import com.zendevia.player.common.analytics.AnalyticsEventsMapper
import com.zendevia.player.common.analytics.VideoAnalystsReporter
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

internal class PlayButtonViewModel(
    isPlayButtonVisible: Boolean,
    playIcon: WidgetImage?,
    pauseIcon: WidgetImage?,
    analyticsEventsMapper: AnalyticsEventsMapper,
    videoAnalystsReporter: VideoAnalystsReporter
) : PlayInteractionTrackingViewModel(analyticsEventsMapper, videoAnalystsReporter) {

    /**
     * Starts as playing, not frozen and with talkback off. Only visibility comes from the
     * constructor, and isAd keeps PlayButtonState's own default until setIsAd is called.
     */
    private val _playButtonState =
        MutableStateFlow(
            PlayButtonState(
                isPlayButtonVisible = isPlayButtonVisible,
                isPlaying = true,
                isFrozen = false,
                isTalkbackOn = false
            )
        )

    /**
     * Delegates to the mutable flow through a property reference, so callers get the same flow
     * typed as read-only.
     */
    val playButtonState: StateFlow<PlayButtonState> by this::_playButtonState

    /**
     * The initial value is mapped synchronously from the starting state, so
     * playButtonUiState.value is correct before the eager collector has emitted anything.
     */
    val playButtonUiState = _playButtonState.map {
        it.toPlayUiState(
            playIcon = playIcon,
            pauseIcon = pauseIcon
        )
    }.stateIn(
        viewModelScope,
        SharingStarted.Eagerly,
        _playButtonState.value.toPlayUiState(
            playIcon = playIcon,
            pauseIcon = pauseIcon
        )
    )

    /**
     * Both fields change in one assignment, so collectors see a single combined state rather than
     * two intermediate emissions.
     */
    fun onPlayEvent(isPlaying: Boolean, isTalkbackOn: Boolean) {
        _playButtonState.value = _playButtonState.value.copy(
            isPlaying = isPlaying,
            isTalkbackOn = isTalkbackOn
        )
    }

    fun onFreeze(freeze: Boolean) {
        _playButtonState.value = _playButtonState.value.copy(
            isFrozen = freeze
        )
    }

    fun onTalkbackMode(isTalkbackOn: Boolean) {
        _playButtonState.value = _playButtonState.value.copy(
            isTalkbackOn = isTalkbackOn
        )
    }

    fun setIsAd(isAd: Boolean) {
        _playButtonState.value = _playButtonState.value.copy(
            isAd = isAd
        )
    }
}
