/*
 * Describes what the trailer countdown shows. A Running state carries the locale and target time
 * and is split into five ranges, each with finer or coarser remaining-time fields. Passed means
 * the target time has gone.
 */
package com.zendevia.player.pager.livestreamplayer.internal.trailer.widget.countdown

import java.util.Locale

internal sealed interface CountDownUiState {

    /**
     * goalDateTime is in milliseconds, since the view model divides the remaining difference by
     * 1000 to get seconds.
     */
    sealed interface Running : CountDownUiState {
        val locale: Locale
        val goalDateTime: Long

        /**
         * min and sec are the remainders modulo 60 of the total remaining time, so whole hours are
         * dropped.
         */
        data class LessThan1Hour(
            override val locale: Locale,
            override val goalDateTime: Long,
            val min: Int,
            val sec: Int
        ) : Running

        data class LessThan24Hours(
            override val locale: Locale,
            override val goalDateTime: Long,
            val hour: Int,
            val min: Int,
            val sec: Int
        ) : Running

        data class LessThan48Hours(
            override val locale: Locale,
            override val goalDateTime: Long
        ) : Running

        data class LessThan1Week(
            override val locale: Locale,
            override val goalDateTime: Long
        ) : Running

        data class MoreThan1Week(
            override val locale: Locale,
            override val goalDateTime: Long,
            val days: Int
        ) : Running
    }

    /**
     * Passed is also the view model's initial state, so collectors see it before the first tick.
     */
    object Passed : CountDownUiState
}
