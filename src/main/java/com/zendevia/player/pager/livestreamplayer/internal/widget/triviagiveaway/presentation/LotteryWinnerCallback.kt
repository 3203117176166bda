/*
 * Passes a chosen winner on to the optional callback, but only when more than one winner is
 * expected.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.triviagiveaway.presentation

import kotlin.math.min

internal class LotteryWinnerCallback(
    private val winnersCount: Int,
    private val winners: List<String>,
    private val onWinnerSelected: ((Int, String) -> Unit)?
) : (Int, String) -> Unit {
    override fun invoke(index: Int, winner: String) {
        val callback = onWinnerSelected ?: return
        // The smaller of the configured count and the list size is used; for example, winnersCount
        // 3 with 1 name gives 1, so nothing fires.
        val expectedWinnersCount = min(winnersCount, winners.size)
        if (expectedWinnersCount > 1) {
            callback(index, winner)
        }
    }
}
