/*
 * Singleton two-String callback whose invoke discards both arguments without any effect.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.poll.presentation

// No-op default callback.
private object InitStringPairLambda: ((String, String) -> Unit) {
    override fun invoke(p1: String, p2: String) {

    }

}
