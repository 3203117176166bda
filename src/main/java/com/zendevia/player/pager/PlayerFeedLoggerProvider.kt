/*
 * Creates a new FeedLogger tagged "WebSocket" on each invocation, ignoring the parameters it
 * receives.
 */
package com.zendevia.player.pager

import com.zendevia.di.common.ParametersHolder
import com.zendevia.feed.FeedLogger

internal object PlayerFeedLoggerProvider : (ParametersHolder) -> FeedLogger {
    override fun invoke(params: ParametersHolder): FeedLogger {
        return FeedLogger(tag = "WebSocket")
    }
}
