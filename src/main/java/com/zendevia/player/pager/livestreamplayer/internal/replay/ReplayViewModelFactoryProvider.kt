/*
 * Supplies the ViewModelProvider.Factory for the replay player through the DI TypeFactory
 * interface. It builds a ReplayViewModelFactory around the module and holds on to it, so repeated
 * build calls return one factory object.
 */
package com.zendevia.player.pager.livestreamplayer.internal.replay

import androidx.lifecycle.ViewModelProvider

import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.TypeFactory
import com.zendevia.di.module.DiModule

class ReplayViewModelFactoryProvider(
    private val module: DiModule,
): TypeFactory<ViewModelProvider.Factory> {

    /**
     * Stays null until the first build call. After that, later calls return it even if they pass a
     * different paramsHolder, and only the first call's holder is ever given to the factory.
     */
    private var factory: ViewModelProvider.Factory? = null

    // The factory is created on the first call and reused afterwards.
    override fun build(paramsHolder: ParametersHolder): ViewModelProvider.Factory =
        factory ?: ReplayViewModelFactory(paramsHolder = paramsHolder, module).also {
            // Storing the instance inside also lets the expression still evaluate to the new
            // factory while it is cached.
            factory = it
        }
}
