/*
 * Holds the seek bar's display state and turns player progress and user drags into that state. The
 * UI subscribes to uiStatesFlow and renders progress, buffer, maximum and formatted times, while
 * uiActionsFlow carries seek requests back out. Calls are expected in order: onTrackingStarted,
 * then any number of onProgressChangedByUser, then onTrackingStopped. Between the first and last
 * of these, onProgressChangedByPlayer is ignored so playback ticks cannot pull the thumb away from
 * the user's finger.
 */
package com.zendevia.player.common.widget.seekbar.presentation

import androidx.lifecycle.ViewModel
import com.zendevia.common.locale.LocaleProvider
import com.zendevia.player.common.Progress
import com.zendevia.utility.SingleEventFlow
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update

class SeekBarViewModel(private val localeProvider: LocaleProvider) : ViewModel() {

    sealed interface UiAction {
        data class SeekTo(val progress: Int) : UiAction
    }

    companion object {
        private const val TIME_FORMAT = "%1\$02d:%2\$02d"
        private const val TIME_FORMAT_WITH_HOUR = "%1\$d:%2\$02d:%3\$02d"

        /**
         * An hour field is added only when the duration reaches one full hour, so short media
         * shows just minutes and seconds.
         */
        private fun formatTimer(locale: Locale, hours: Long, minutes: Long, seconds: Long): String {
            return if (hours > 0) {
                String.format(locale, TIME_FORMAT_WITH_HOUR, hours, minutes, seconds)
            } else {
                String.format(locale, TIME_FORMAT, minutes, seconds)
            }
        }

        /**
         * Splits milliseconds into whole hours, leftover minutes and leftover seconds, truncating
         * any remaining milliseconds; for example, 3,725,000 ms gives 1 h, 62 - 60 = 2 min and
         * 3725 - 120 - 3600 = 5 s, which formats as "1:02:05", while 65,000 ms formats as "01:05".
         */
        private fun progressTime(
            locale: Locale,
            progress: Long
        ): String {
            val hours = TimeUnit.MILLISECONDS.toHours(progress)
            val minutes = TimeUnit.MILLISECONDS.toMinutes(progress) -
                    TimeUnit.HOURS.toMinutes(hours)
            val seconds = TimeUnit.MILLISECONDS.toSeconds(progress) -
                    TimeUnit.MINUTES.toSeconds(minutes) -
                    TimeUnit.HOURS.toSeconds(hours)
            return formatTimer(locale, hours, minutes, seconds)
        }
    }

    /**
     * Before the first player update, the bar has a zero maximum and shows "-" for both time
     * labels.
     */
    data class UiState(
        val progress: Int = 0,
        val secondaryProgress: Int = 0,
        val progressMax: Int = 0,
        val progressTime: String = "-",
        val progressMaxTime: String = "-"
    )
    private val _uiActionsFlow = SingleEventFlow<UiAction>()
    val uiActionsFlow: SharedFlow<UiAction> = _uiActionsFlow

    private val _uiStatesFlow = MutableStateFlow(UiState())
    val uiStatesFlow: StateFlow<UiState> = _uiStatesFlow

    // While the user drags the seek bar, progress updates from the player are ignored
    private var touchLock = false

    /**
     * Only the thumb position and its time label change here; buffer, maximum and total time keep
     * their last player values, and no seek is requested until the drag ends.
     */
    fun onProgressChangedByUser(progress: Int) {
        _uiStatesFlow.update {
            it.copy(
                progress = progress,
                progressTime = progressTime(localeProvider.locale, progress.toLong())
            )
        }
    }

    fun onTrackingStarted() {
        touchLock = true
    }

    /**
     * The lock is cleared before the seek is emitted, so the player's next progress report is
     * shown again.
     */
    fun onTrackingStopped(progress: Int) {
        touchLock = false
        _uiActionsFlow.tryEmit(UiAction.SeekTo(progress))
    }

    /**
     * Player values arrive as Long milliseconds and are narrowed to Int for the bar, but the time
     * labels are formatted from the full Long values.
     */
    fun onProgressChangedByPlayer(playerProgress: Progress) {
        if (touchLock) {
            return
        }
        _uiStatesFlow.update {
            it.copy(
                progress = playerProgress.current.toInt(),
                secondaryProgress = playerProgress.buffer.toInt(),
                progressMax = playerProgress.max.toInt(),
                progressTime = progressTime(localeProvider.locale, playerProgress.current),
                progressMaxTime = progressTime(localeProvider.locale, playerProgress.max)
            )
        }
    }
}
