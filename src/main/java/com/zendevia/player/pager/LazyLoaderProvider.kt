package com.zendevia.player.pager

import com.zendevia.ads.AdSettingsRepository
import com.zendevia.ads.AdsRepository
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.module.DiModule
import com.zendevia.feed.FeedRepository
import com.zendevia.player.pager.internal.lazy.LazyLoader
import com.zendevia.player.pager.internal.lazy.LazyLoaderImpl

internal class LazyLoaderProvider(private val module: DiModule) :
    (ParametersHolder) -> LazyLoader {
    override fun invoke(params: ParametersHolder): LazyLoader {
        // The number of elements after the origin is fixed at FIRST_NEXT_ITEMS_SIZE rather than
        // read from the parameters. The feed, ads and ad settings
        // repositories are resolved from module with empty parameters and must all be bound.
        return LazyLoaderImpl(
            firstNextItemSize = FIRST_NEXT_ITEMS_SIZE,
            feedRepository = module.provide(key = createKey<FeedRepository>(), ParametersHolder()),
            adsRepository = module.provide(key = createKey<AdsRepository>(), ParametersHolder()),
            adSettingsRepository = module.provide(
                key = createKey<AdSettingsRepository>(),
                ParametersHolder()
            )
        )
    }
}
