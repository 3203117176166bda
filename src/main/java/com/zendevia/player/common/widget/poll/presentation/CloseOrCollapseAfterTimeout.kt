/*
 * Suspends for the view's moduleShowTimeOut, then calls closeOrCollapse; if the calling coroutine
 * is cancelled during the delay, closeOrCollapse is not called.
 */
package com.zendevia.player.common.widget.poll.presentation

import kotlinx.coroutines.delay

internal suspend fun PollViewV2.closeOrCollapseAfterTimeout() {
    delay(moduleShowTimeOut)
    closeOrCollapse()
}
