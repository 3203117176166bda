package com.zendevia.player.pager.livestreamplayer.internal.trailer.widget.countdown

import androidx.lifecycle.ViewModelProvider
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.TypeFactory
import com.zendevia.di.module.DiModule

internal class CountDownFactoryProvider(
    private val module: DiModule
) : TypeFactory<ViewModelProvider.Factory> {

    // Created on the first build and reused afterwards.
    private var factory: ViewModelProvider.Factory? = null

    override fun build(paramsHolder: ParametersHolder): ViewModelProvider.Factory {
        // Params given to later builds are ignored, so the view model always gets the first start
        // time.
        return factory ?: CountDownViewModelFactory(paramsHolder, module).also { factory = it }
    }
}
