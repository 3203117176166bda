package com.zendevia.player.common

import android.content.Context
import com.zendevia.di.GlobalDiScope
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.module.DiModule
import com.zendevia.player.common.insets.InsetsHolder
import com.zendevia.player.common.widget.playpause.PlayButtonViewModel
import com.zendevia.player.common.widget.playpause.PlayInteractionTrackingViewModel
import com.zendevia.di.functions.module
import com.zendevia.player.common.pip.PipObservable
import com.zendevia.player.common.pip.pipFeatureModule
import com.zendevia.player.common.widget.subtitle.SubtitleHelper
import com.zendevia.storage.KeyValueStorage
import com.zendevia.player.common.widget.gateway.gatewayFeatureModule
import com.zendevia.player.common.widget.giveaway.giveawayFeatureModule
import com.zendevia.player.common.widget.more.moreFeatureModule
import com.zendevia.player.common.widget.triviagiveaway.TriviaGiveawayFeatureModule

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

/**
 * The player-wide bindings of the common part, installed in each player activity scope: the page
 * state and controls ([PlayerCommonModuleSetup]), the more-options helper, the gateway and the giveaway/trivia stores;
 * picture-in-picture is app-wide ([installPlayerGlobalModule]). The modules kept as `DiModule` values (poll, question,
 * video, feed load, autoplay tracking) are installed beside this one by the same scopes.
 */
fun playerCommonFeatureScopedModule(): DiModule = module {
    moreFeatureModule()
    gatewayFeatureModule()
    giveawayFeatureModule()
    TriviaGiveawayFeatureModule(this)
    // Last, so its PlayerLogger wins over the tagged ones of the interaction modules above.
    PlayerCommonModuleSetup(this)
}

/**
 * What the app-wide scope holds for the player (read through [GlobalDiScope] and at the end of every
 * scope chain): the app's Context, the picture-in-picture state and the subtitle choice. Installed
 * once, by the first player screen.
 */
@Synchronized
fun installPlayerGlobalModule(context: Context) {
    if (GlobalDiScope.provide<PipObservable>(createKey("", PipObservable::class.java), ParametersHolder()) != null) return
    val app = context.applicationContext
    GlobalDiScope.module {
        singleProvide<Context> { app }
        singleProvide { KeyValueStorage(app) }
        singleProvide { SubtitleHelper(app, provide()) }
        pipFeatureModule()
    }
}
