/*
 * Returns the LivestreamImpl held by LivestreamSingletons as a factory over ParametersHolder, and
 * sets its usernameStorage from the DI module on every call.
 */
package com.zendevia.player.pager.livestreamplayer

import com.zendevia.channelconn.username.LivestreamUsernameStorage
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.module.DiModule
import com.zendevia.player.pager.livestreamplayer.internal.LivestreamImpl

internal class LivestreamImplProvider(
    private val module: DiModule
) : (ParametersHolder) -> LivestreamImpl {
    override fun invoke(params: ParametersHolder): LivestreamImpl =
        LivestreamSingletons.livestreamImpl.apply {
            // When the module provides no LivestreamUsernameStorage, the instance keeps its
            // current usernameStorage.
            usernameStorage = module.provideOrNull(createKey("", LivestreamUsernameStorage::class.java), ParametersHolder()) ?: usernameStorage
        }
}
