/*
 * Creates a new TimeHelper on every invocation; the passed ParametersHolder is ignored entirely.
 */
package com.zendevia.player.pager.livestreamplayer.internal.replay

import com.zendevia.common.util.TimeHelper
import com.zendevia.di.common.ParametersHolder

internal object TimeHelperFactory : Function1<ParametersHolder, TimeHelper> {
    override fun invoke(params: ParametersHolder): TimeHelper = TimeHelper()
}
