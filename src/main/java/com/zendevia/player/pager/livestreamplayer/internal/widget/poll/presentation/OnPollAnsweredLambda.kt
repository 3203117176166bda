/*
 * Singleton two-String callback that ignores both arguments and performs no action.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.poll.presentation

// No-op default callback.
private object OnPollAnsweredLambda: ((String, String) -> Unit) {
    override fun invoke(p1: String, p2: String) {

    }

}
