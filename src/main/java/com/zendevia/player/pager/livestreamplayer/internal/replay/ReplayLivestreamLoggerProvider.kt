/*
 * Returns a new LivestreamLogger tagged "Replay" on each call, ignoring the params.
 */
package com.zendevia.player.pager.livestreamplayer.internal.replay

import com.zendevia.di.common.ParametersHolder
import com.zendevia.player.pager.livestreamplayer.internal.log.LivestreamLogger

internal object ReplayLivestreamLoggerProvider : (ParametersHolder) -> LivestreamLogger {
    override fun invoke(params: ParametersHolder): LivestreamLogger {
        // Each invocation builds its own logger instance rather than reusing one.
        return LivestreamLogger("Replay")
    }
}
