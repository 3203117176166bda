/*
 * A Boolean callback that does nothing with its argument.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.triviagiveaway.presentation

internal object TriviaGiveawayViewObserveUiState2 : (Boolean) -> Unit {
    override fun invoke(p1: Boolean) {
        // no-op
    }
}
