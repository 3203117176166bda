package com.zendevia.player.common

import com.zendevia.di.common.createKey
import com.zendevia.di.module.DiModule
import com.zendevia.player.common.insets.InsetsHolder
import com.zendevia.player.common.widget.playpause.PlayButtonViewModel
import com.zendevia.player.common.widget.playpause.PlayInteractionTrackingViewModel

internal object PlayerCommonModuleSetup : (DiModule) -> Unit {

    override fun invoke(module: DiModule) {
        module.singleProvide(InsetsHolder::class.java, "", InsetsHolderProvider)
        module.singleProvide(PlayerLogger::class.java, "", PlayerLoggerProvider)
        // The provider stores the module and resolves its dependencies only when invoked. Those
        // dependencies must be registered by the first request, not by this point.
        module.singleProvide(PlayerSharedViewModel::class.java, "", PlayerSharedViewModelProvider(module))
        // The key is the view model class, but the stored value builds a ViewModelProvider.Factory
        // rather than the view model itself.
        module.factories.put(
            createKey("", PlayButtonViewModel::class.java),
            PlayButtonViewModelFactoryProvider(module)
        )
        module.factories.put(
            createKey("", PlayInteractionTrackingViewModel::class.java),
            PlayInteractionTrackingViewModelFactoryProvider(module)
        )
    }
}
