/*
 * Builds the AndroidX view-model factory for the username widget lazily and caches it, so each
 * builder hands back one shared factory instance.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.username

import androidx.lifecycle.ViewModelProvider

import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.TypeFactory
import com.zendevia.di.module.DiModule

class UpdateUsernameFactoryBuilder(
    private val module: DiModule
) : TypeFactory<ViewModelProvider.Factory> {
    private var factory: ViewModelProvider.Factory? = null

    override fun build(paramsHolder: ParametersHolder): ViewModelProvider.Factory {
        // Only the first call's paramsHolder reaches the factory; later calls return the cached
        // instance and their own parameters are dropped.
        if (factory == null) {
            factory = UpdateUsernameViewModelFactory(
                paramsHolder = paramsHolder,
                module = module
            )
        }
        return factory!!
    }
}
