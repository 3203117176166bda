/*
 * Turns each Unit tick from upstream into a CountDownUiState for the model's goal time and
 * forwards it downstream. On each tick it reads the current time, derives the remaining time, and
 * picks a state by comparing the goal against the time helper's next-hour, tomorrow,
 * day-after-tomorrow and next-week thresholds.
 */
package com.zendevia.player.pager.livestreamplayer.internal.trailer.widget.countdown

import kotlinx.coroutines.flow.FlowCollector

internal class CountDownViewModelMapCollector(
    private val downstream: FlowCollector<CountDownUiState>,
    private val model: CountDownViewModel,
) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        val currentTime = model.timeHelper.currentTime()
        val differenceMillis = model.goalDateTime - currentTime
        // Only a negative difference counts as passed, so a goal equal to the current time is
        // still running.
        val uiState = if (differenceMillis < 0) {
            CountDownUiState.Passed
        } else {
            val locale = model.localeProvider.getLocale()
            // Each unit comes from a truncating division of the one before it: 3,725,000 ms gives
            // 3725 s, 62 min, 1 h and 0 days.
            val seconds: Long = differenceMillis / 1000
            val minutes: Long = seconds / 60
            val hours: Long = minutes / 60
            val days: Long = hours / 24

            // The branches compare the goal time itself, not the remaining duration, and the first
            // threshold it falls before wins.
            if (model.goalDateTime < model.timeHelper.nextHourTime()) {
                // The modulo keeps only the remainder within the larger unit, so 62 min and 3725 s
                // become min 2 and sec 5.
                CountDownUiState.Running.LessThan1Hour(
                    locale = locale,
                    goalDateTime = model.goalDateTime,
                    min = (minutes % 60).toInt(),
                    sec = (seconds % 60).toInt(),
                )
            } else if (model.goalDateTime < model.timeHelper.tomorrowTime()) {
                CountDownUiState.Running.LessThan24Hours(
                    locale = locale,
                    goalDateTime = model.goalDateTime,
                    hour = (hours % 24).toInt(),
                    min = (minutes % 60).toInt(),
                    sec = (seconds % 60).toInt(),
                )
            } else if (model.goalDateTime < model.timeHelper.dayAfterTomorrowTime()) {
                CountDownUiState.Running.LessThan48Hours(
                    locale = locale,
                    goalDateTime = model.goalDateTime,
                )
            } else if (model.goalDateTime < model.timeHelper.nextWeekTime()) {
                CountDownUiState.Running.LessThan1Week(
                    locale = locale,
                    goalDateTime = model.goalDateTime,
                )
            } else {
                // Days is the whole remaining count, with no modulo applied.
                CountDownUiState.Running.MoreThan1Week(
                    locale = locale,
                    goalDateTime = model.goalDateTime,
                    days = days.toInt(),
                )
            }
        }
        downstream.emit(uiState)
    }
}
