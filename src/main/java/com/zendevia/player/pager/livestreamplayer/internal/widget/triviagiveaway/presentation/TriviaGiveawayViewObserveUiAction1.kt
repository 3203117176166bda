/*
 * A no-argument callback whose invoke does nothing at all.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.triviagiveaway.presentation

internal object TriviaGiveawayViewObserveUiAction1 : () -> Unit {
    override fun invoke() {
        // no-op
    }
}
