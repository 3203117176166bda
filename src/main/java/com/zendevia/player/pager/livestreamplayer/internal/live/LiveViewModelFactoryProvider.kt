/*
 * Supplies the DI container with a ViewModelProvider.Factory for the live view model. It builds
 * the LiveViewModelFactory lazily and returns that same instance on every later build.
 */
package com.zendevia.player.pager.livestreamplayer.internal.live

import androidx.lifecycle.ViewModelProvider
import com.zendevia.common.player.LivestreamPlayerVersion
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.TypeFactory
import com.zendevia.di.module.DiModule

internal class LiveViewModelFactoryProvider(
    private val module: DiModule,
    private val version: LivestreamPlayerVersion
) : TypeFactory<ViewModelProvider.Factory> {

    // Created on the first build call and reused afterwards
    private var factory: ViewModelProvider.Factory? = null

    /**
     * Only the paramsHolder from the first call is passed on to the factory. Later calls return
     * the stored factory and ignore their arguments.
     */
    override fun build(paramsHolder: ParametersHolder): ViewModelProvider.Factory {
        val createdFactory = factory

        if (createdFactory != null) {
            return createdFactory
        }

        val newLiveViewModelFactory = LiveViewModelFactory(paramsHolder, module, version)
        factory = newLiveViewModelFactory
        return newLiveViewModelFactory
    }
}
