/*
 * Returns a new PlayerLogger on each call and ignores the parameters.
 */
package com.zendevia.player.common

import com.zendevia.di.common.ParametersHolder

internal object PlayerLoggerProvider : (ParametersHolder) -> PlayerLogger {

    override fun invoke(params: ParametersHolder): PlayerLogger {
        return PlayerLogger()
    }
}
