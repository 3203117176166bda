/*
 * Singleton Boolean callback whose invoke ignores its argument and does nothing.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.poll.presentation

// No-op default callback.
private object InitBooleanLambda: ((Boolean) -> Unit) {
    override fun invoke(p1: Boolean) {

    }

}
