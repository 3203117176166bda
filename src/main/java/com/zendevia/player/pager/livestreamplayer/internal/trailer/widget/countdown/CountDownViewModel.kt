/*
 * Turns a fixed target time into a countdown state that is recomputed every second. A ticker flow
 * drives a map that compares the target with the clock and with calendar boundaries from
 * TimeHelper. stateIn keeps the latest result in a StateFlow started eagerly in viewModelScope, so
 * ticking runs from construction until the view model is cleared.
 */
package com.zendevia.player.pager.livestreamplayer.internal.trailer.widget.countdown

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zendevia.common.locale.LocaleProvider
import com.zendevia.common.util.TimeHelper
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

internal class CountDownViewModel(
    internal val goalDateTime: Long,
    internal val timeHelper: TimeHelper,
    internal val localeProvider: LocaleProvider
) : ViewModel() {

    // Emits once per second, forever
    private val tickerFlow: Flow<Unit> = flow {
        // The first emission comes before any delay, so a state is computed as soon as collection
        // starts; cancelling viewModelScope stops the loop at delay.
        while (true) {
            emit(Unit)
            delay(1000)
        }
    }

    val uiState: StateFlow<CountDownUiState> = tickerFlow.map {
        val diff = goalDateTime - timeHelper.currentTime()
        // A difference of exactly zero is not negative, so it still yields a Running state.
        if (diff < 0) {
            CountDownUiState.Passed
        } else {
            val locale = localeProvider.getLocale()
            // Integer division truncates each unit: for diff = 3,725,000 ms, sec = 3725, min = 62,
            // hour = 1, days = 0.
            val sec = diff / 1000

            val min = sec / 60

            val hour = min / 60
            // days truncates too: 200 hours remaining gives 8, and only MoreThan1Week uses it.
            val days = hour / 24

            // Branches test goalDateTime against TimeHelper boundaries rather than against diff,
            // and they run in order, so the first boundary the target falls before wins.
            when {
                goalDateTime < timeHelper.nextHourTime() -> CountDownUiState.Running.LessThan1Hour(
                    locale = locale,
                    goalDateTime = goalDateTime,
                    min = (min % 60).toInt(),
                    sec = (sec % 60).toInt()
                )
                goalDateTime < timeHelper.tomorrowTime() -> {
                    // If the earlier example lands here, it gives hour 1, min 2, sec 5.
                    CountDownUiState.Running.LessThan24Hours(
                        locale = locale,
                        goalDateTime = goalDateTime,
                        hour = (hour % 24).toInt(),
                        min = (min % 60).toInt(),
                        sec = (sec % 60).toInt()
                    )
                }
                goalDateTime < timeHelper.dayAfterTomorrowTime() -> CountDownUiState.Running.LessThan48Hours(
                    locale = locale,
                    goalDateTime = goalDateTime
                )
                goalDateTime < timeHelper.nextWeekTime() -> CountDownUiState.Running.LessThan1Week(
                    locale = locale,
                    goalDateTime = goalDateTime
                )
                else -> CountDownUiState.Running.MoreThan1Week(
                    locale = locale,
                    goalDateTime = goalDateTime,
                    days = days.toInt()
                )
            }
        }
    }.stateIn(viewModelScope, SharingStarted.Eagerly, CountDownUiState.Passed)
}
