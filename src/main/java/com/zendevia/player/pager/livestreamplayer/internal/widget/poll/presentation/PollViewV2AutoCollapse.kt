/*
 * Waits for the view's module show timeout, then asks the view to collapse.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.poll.presentation

import kotlinx.coroutines.delay

internal class PollViewV2AutoCollapse(private val view: PollViewV2) {

    suspend fun run() {
        delay(view.moduleShowTimeOut)
        view.requestCollapse()
    }
}
