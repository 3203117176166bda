/*
 * Creates a new PlayerPagerLogger on every call, taking nothing from the parameters.
 */
package com.zendevia.player.pager

import com.zendevia.di.common.ParametersHolder
import com.zendevia.player.pager.internal.log.PlayerPagerLogger

internal object PlayerPagerLoggerProvider : (ParametersHolder) -> PlayerPagerLogger {
    override fun invoke(params: ParametersHolder) = PlayerPagerLogger()
}
