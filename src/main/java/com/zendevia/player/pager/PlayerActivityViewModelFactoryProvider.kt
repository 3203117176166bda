/*
 * Builds the player activity's ViewModelProvider.Factory on the first build call and hands back
 * that same cached factory afterwards.
 */
package com.zendevia.player.pager

import androidx.lifecycle.ViewModelProvider
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.TypeFactory
import com.zendevia.di.module.DiModule

internal class PlayerActivityViewModelFactoryProvider(
    private val module: DiModule,
) : TypeFactory<ViewModelProvider.Factory> {
    private var factory: ViewModelProvider.Factory? = null
    override fun build(paramsHolder: ParametersHolder): ViewModelProvider.Factory {
        // Only the first call's paramsHolder reaches the factory; holders passed on later calls
        // are ignored.
        return factory ?: PlayerActivityViewModelFactory(paramsHolder, module).also {
            factory = it
        }
    }
}
