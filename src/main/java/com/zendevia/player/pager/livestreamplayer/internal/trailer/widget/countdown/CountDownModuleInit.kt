/*
 * Registers two view-model factory providers in a DiModule's factories, each keyed by an empty
 * name plus its view model class and handed the same module for later dependency lookups.
 */
package com.zendevia.player.pager.livestreamplayer.internal.trailer.widget.countdown

import com.zendevia.di.common.createKey
import com.zendevia.di.module.DiModule

internal object CountDownModuleInit: @JvmSuppressWildcards ((DiModule) -> Unit) {

    override fun invoke(module: DiModule) {
        // The key names CountDownViewModel, but the registered provider yields its
        // ViewModelProvider.Factory.
        module.factories[createKey("", CountDownViewModel::class.java)] = CountDownFactoryProvider(module)
        // The gateway view model is registered here too, through its own nested provider, with the
        // same empty-name key scheme.
        module.factories[createKey("", com.zendevia.player.pager.livestreamplayer.internal.widget.gateway.presentation.ShowroomGatewayViewModel::class.java)] = com.zendevia.player.pager.livestreamplayer.internal.widget.gateway.presentation.ShowroomGatewayViewModel.FactoryProvider(module)
    }
}
