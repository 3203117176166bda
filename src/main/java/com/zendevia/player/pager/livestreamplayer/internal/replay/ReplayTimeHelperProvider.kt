/*
 * Hands out a new TimeHelper on every invocation and ignores the parameters.
 */
package com.zendevia.player.pager.livestreamplayer.internal.replay

import com.zendevia.common.util.TimeHelper
import com.zendevia.di.common.ParametersHolder

internal object ReplayTimeHelperProvider : (ParametersHolder) -> TimeHelper {
    override fun invoke(paramsHolder: ParametersHolder): TimeHelper {
        return TimeHelper()
    }
}
