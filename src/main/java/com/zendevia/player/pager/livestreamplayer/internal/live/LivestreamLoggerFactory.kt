/*
 * Creates a new LivestreamLogger, constructed with the string "Live", on every invocation and
 * ignores the parameters passed in by the DI container.
 */
package com.zendevia.player.pager.livestreamplayer.internal.live

import com.zendevia.di.common.ParametersHolder
import com.zendevia.player.pager.livestreamplayer.internal.log.LivestreamLogger

internal object LivestreamLoggerFactory : Function1<ParametersHolder, LivestreamLogger> {
    override fun invoke(paramsHolder: ParametersHolder): LivestreamLogger {
        return LivestreamLogger(
            "Live"
        )
    }
}
