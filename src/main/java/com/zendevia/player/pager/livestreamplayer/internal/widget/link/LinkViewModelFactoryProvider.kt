/*
 * Supplies the ViewModelProvider.Factory for LinkViewModel, creating a LinkViewModelFactory bound
 * to this module on the first build.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.link

import androidx.lifecycle.ViewModelProvider

import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.TypeFactory
import com.zendevia.di.module.DiModule

internal class LinkViewModelFactoryProvider(
    private val module: DiModule
) :
    TypeFactory<ViewModelProvider.Factory> {
    // The first factory built is cached and reused
    private var factory: ViewModelProvider.Factory? = null
    /**
     * Later calls return the cached factory even if they pass a different paramsHolder, because
     * only the first holder reaches the constructor.
     */
    override fun build(paramsHolder: ParametersHolder): ViewModelProvider.Factory {
        return factory ?: LinkViewModelFactory(paramsHolder, module).also {
            factory = it
        }
    }
}
