/*
 * Supplies the username widget's logger by building a new LivestreamLogger tagged "Live" and
 * "Username" on each call, ignoring the parameters passed in.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.username

import com.zendevia.di.common.ParametersHolder
import com.zendevia.player.pager.livestreamplayer.internal.log.LivestreamLogger

internal object LivestreamLoggerProvider : (ParametersHolder) -> LivestreamLogger {
    override fun invoke(parametersHolder: ParametersHolder): LivestreamLogger {
        return LivestreamLogger(
            "Live",
            "Username"
        )
    }
}
