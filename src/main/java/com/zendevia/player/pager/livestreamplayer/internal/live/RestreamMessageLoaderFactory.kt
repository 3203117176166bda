/*
 * Builds a RestreamMessageLoader from a client and a load config, both taken from the module by
 * type, so each needs a binding there before this factory is invoked.
 */
package com.zendevia.player.pager.livestreamplayer.internal.live

import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.module.DiModule
import com.zendevia.player.pager.livestreamplayer.internal.restream.RestreamMessageLoader

internal class RestreamMessageLoaderFactory(private val module: DiModule) : Function1<ParametersHolder, RestreamMessageLoader> {
    override fun invoke(params: ParametersHolder): RestreamMessageLoader {
        return RestreamMessageLoader(
            client = module.provide(),
            config = module.provide()
        )
    }
}
