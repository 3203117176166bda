/*
 * Hands the DI module one PausedViewModelFactory per provider, built lazily on the first build
 * call and reused afterwards.
 */
package com.zendevia.player.pager.livestreamplayer.internal.live.widget.paused

import androidx.lifecycle.ViewModelProvider
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.TypeFactory
import com.zendevia.di.module.DiModule

internal class PausedViewModelFactoryProvider(
    private val module: DiModule
) : TypeFactory<ViewModelProvider.Factory> {

    /**
     * Null until the first build, then holds that factory.
     */
    private var instance: ViewModelProvider.Factory? = null

    override fun build(parametersHolder: ParametersHolder): ViewModelProvider.Factory {
        // Later calls return the cached factory, so only the first call's parametersHolder ever
        // reaches PausedViewModelFactory.
        val internalInstance = instance
        if (internalInstance != null) {
            return internalInstance
        }

        val newInstance = PausedViewModelFactory(parametersHolder, module)
        instance = newInstance
        return newInstance
    }
}
