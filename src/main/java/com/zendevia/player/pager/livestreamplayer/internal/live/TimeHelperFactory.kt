/*
 * Creates a new TimeHelper each time the DI container invokes it; the parameters are not used.
 */
package com.zendevia.player.pager.livestreamplayer.internal.live

import com.zendevia.common.util.TimeHelper
import com.zendevia.di.common.ParametersHolder

internal object TimeHelperFactory : Function1<ParametersHolder, TimeHelper> {
    override fun invoke(paramsHolder: ParametersHolder): TimeHelper {
        return TimeHelper()
    }
}
