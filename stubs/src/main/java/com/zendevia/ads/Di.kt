/*
 * STAND-IN for the ad service behind com.zendevia.ads: its DI module (see AdsRepository.kt).
 */
package com.zendevia.ads

import com.zendevia.di.module.DiModule
import com.zendevia.di.module.module
import com.zendevia.network.http.HttpClient
import com.zendevia.viewoptions.ViewOptions

/**
 * The ad service of a player scope: the settings from the scope's [ViewOptions] (no ads without
 * them) and the ads from the backend, over the scope's [HttpClient] when one is bound.
 */
val adsServiceScopedModule: DiModule.() -> Unit = module {
    singleProvide<AdSettingsRepository> {
        ViewOptionsAdSettingsRepository(provideOrNull<ViewOptions>()?.adOption)
    }
    singleProvide<AdsRepository> {
        BackendAdsRepository(
            httpClient = provideOrNull<HttpClient>() ?: HttpClient(),
            adSettingsRepository = provide(),
        )
    }
}
