/*
 * Singleton Boolean callback; invoke ignores the flag and has no effect.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.poll.presentation

// No-op default callback.
private object VisibilityChangedLambda: ((Boolean) -> Unit) {
    override fun invoke(p1: Boolean) {

    }

}
