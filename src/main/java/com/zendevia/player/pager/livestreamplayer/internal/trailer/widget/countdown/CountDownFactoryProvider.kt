package com.zendevia.player.pager.livestreamplayer.internal.trailer.widget.countdown

import androidx.lifecycle.ViewModelProvider
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.TypeFactory
import com.zendevia.di.module.DiModule

internal class CountDownFactoryProvider(
    private val module: DiModule
) : TypeFactory<ViewModelProvider.Factory> {

    // Holds the factory created by the latest build.
    private var factory: ViewModelProvider.Factory? = null

    override fun build(paramsHolder: ParametersHolder): ViewModelProvider.Factory {
        // Each build uses its own params, so the view model gets the requested start time.
        return CountDownViewModelFactory(paramsHolder, module).also { factory = it }
    }
}
