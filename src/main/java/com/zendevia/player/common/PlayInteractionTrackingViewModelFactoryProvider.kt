/*
 * Hands out one PlayInteractionTrackingViewModelFactory per provider instance, acting as the DI
 * type factory for that view model.
 */
package com.zendevia.player.common

import androidx.lifecycle.ViewModelProvider
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.TypeFactory
import com.zendevia.di.module.DiModule

internal class PlayInteractionTrackingViewModelFactoryProvider(
    private val module: DiModule
) : TypeFactory<ViewModelProvider.Factory> {

    private var factory: ViewModelProvider.Factory? = null

    // The factory is created once and reused for later builds
    override fun build(paramsHolder: ParametersHolder): ViewModelProvider.Factory {
        // Later calls ignore their parameters and return the factory built with the first call's
        // holder.
        if (factory != null) return factory as ViewModelProvider.Factory
        factory = PlayInteractionTrackingViewModelFactory(paramsHolder, module)
        return factory as ViewModelProvider.Factory
    }
}
