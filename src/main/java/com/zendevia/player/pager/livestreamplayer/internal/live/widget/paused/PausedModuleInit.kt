/*
 * Registers the paused feature's bindings on a DI module: the repository through singleProvide,
 * and a view model factory provider in the module's factories map.
 */
package com.zendevia.player.pager.livestreamplayer.internal.live.widget.paused

import com.zendevia.di.common.createKey
import com.zendevia.di.module.DiModule
import com.zendevia.player.pager.livestreamplayer.internal.live.widget.paused.domain.PausedRepository
import com.zendevia.player.pager.livestreamplayer.internal.live.widget.paused.presentation.PausedViewModel

internal object PausedModuleInit : (DiModule) -> Unit {

    override fun invoke(module: DiModule) {
        module.singleProvide(PausedRepository::class.java, "", PausedRepositoryProvider(module))
        // The key is built from the PausedViewModel class, not from ViewModelProvider.Factory,
        // though the provider builds factories.
        module.factories[createKey("", PausedViewModel::class.java)] = PausedViewModelFactoryProvider(module)
    }
}
