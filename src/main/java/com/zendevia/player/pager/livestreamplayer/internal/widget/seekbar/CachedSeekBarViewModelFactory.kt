/*
 * Builds the seek bar view model factory on the first request and returns that same instance on
 * later requests.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.seekbar

import androidx.lifecycle.ViewModelProvider
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.TypeFactory
import com.zendevia.di.module.DiModule

internal class CachedSeekBarViewModelFactory(
    private val module: DiModule
) : TypeFactory<ViewModelProvider.Factory> {

    /**
     * Null until the first build; after that it holds the factory, so the params passed to later
     * builds have no effect.
     */
    private var factory: ViewModelProvider.Factory? = null

    override fun build(paramsHolder: ParametersHolder): ViewModelProvider.Factory {
        return factory ?: SeekBarViewModelFactory(
            paramsHolder,
            module
        ).also {
            factory = it
        }
    }

}
