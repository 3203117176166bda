/*
 * Supplies a RestreamMessageLoader.LoadConfig built with its default constructor arguments; as an
 * object, this single factory instance is shared and holds no state.
 */
package com.zendevia.player.pager.livestreamplayer.internal.live

import com.zendevia.di.common.ParametersHolder
import com.zendevia.player.pager.livestreamplayer.internal.restream.RestreamMessageLoader

internal object RestreamLoadConfigFactory : Function1<ParametersHolder, RestreamMessageLoader.LoadConfig> {
    override fun invoke(params: ParametersHolder): RestreamMessageLoader.LoadConfig {
        return RestreamMessageLoader.LoadConfig()
    }
}
