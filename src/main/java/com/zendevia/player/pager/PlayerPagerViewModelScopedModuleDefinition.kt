/*
 * Registers a single binding, PlayerPagerViewModel through factoryProvide. Its provider resolves
 * every dependency from the same module passed in.
 */
package com.zendevia.player.pager

import com.zendevia.di.module.DiModule
import com.zendevia.player.pager.internal.PlayerPagerViewModel

internal object PlayerPagerViewModelScopedModuleDefinition : (DiModule) -> Unit {

    override fun invoke(module: DiModule) {
        module.factoryProvide(PlayerPagerViewModel::class.java, "", PlayerPagerViewModelProvider(module))
    }
}
