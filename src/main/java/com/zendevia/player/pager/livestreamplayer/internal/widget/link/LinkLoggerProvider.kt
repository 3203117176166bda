/*
 * Builds the link widget's PlayerLogger, tagged "Interaction" and "Link"; the parameters are
 * ignored, so every call yields an identically tagged logger.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.link

import com.zendevia.di.common.ParametersHolder
import com.zendevia.player.common.PlayerLogger

internal object LinkLoggerProvider : (ParametersHolder) -> PlayerLogger {
    override fun invoke(parameters: ParametersHolder): PlayerLogger {
        return PlayerLogger("Interaction", "Link")
    }
}
