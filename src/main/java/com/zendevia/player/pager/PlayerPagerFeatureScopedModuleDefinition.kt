/*
 * Fills a DI module with the pager feature's bindings, some through singleProvide and some through
 * factoryProvide. Several providers receive the module itself and resolve their own dependencies
 * from it when invoked, not when registered. So a lookup that a binding makes is checked only at
 * provide time. Registration order inside invoke does not affect those lookups.
 */
package com.zendevia.player.pager

import com.zendevia.di.module.DiModule
import com.zendevia.feed.FeedLogger
import com.zendevia.feed.websocket.FeedWebSocketService
import com.zendevia.player.common.BasicFeedElementRepository
import com.zendevia.player.common.PlayerFeedElementRepository
import com.zendevia.player.pager.internal.PlayerPagerFragmentPresenter
import com.zendevia.player.pager.internal.PlayerPagerViewModel
import com.zendevia.player.pager.internal.lazy.LazyLoader
import com.zendevia.player.pager.internal.log.PlayerFeedElementRepositoryLogger
import com.zendevia.player.pager.internal.log.PlayerPagerLogger

internal object PlayerPagerFeatureScopedModuleDefinition : (DiModule) -> Unit {

    override fun invoke(module: DiModule) {
        // The qualifier string here must match the one FeedWebSocketServiceProvider passes to
        // createKey, or the service cannot find its logger.
        module.singleProvide(
            FeedLogger::class.java,
            "FEED_WEB_SOCKET_LOGGER_QUALIFIER",
            PlayerFeedLoggerProvider
        )
        module.factoryProvide(PlayerPagerFragmentPresenter::class.java, "", PlayerPagerFragmentPresenterProvider)
        module.singleProvide(PlayerFeedElementRepositoryLogger::class.java, "", PlayerFeedElementRepositoryLoggerProvider)
        // PlayerFeedElementRepositoryProvider gets the module so it can pull its dependencies from
        // the same bindings registered here.
        module.singleProvide(PlayerFeedElementRepository::class.java, "", PlayerFeedElementRepositoryProvider(module))
        // The same repository serves the pages that only read the feed (V1 video page).
        module.factoryProvide(BasicFeedElementRepository::class.java, "") {
            // Each request is forwarded to the PlayerFeedElementRepository binding and cast, so
            // readers get the object that binding returns rather than a separate repository. The
            // cast throws if that object is not a BasicFeedElementRepository.
            module.provide<PlayerFeedElementRepository>() as BasicFeedElementRepository
        }
        module.singleProvide(LazyLoader::class.java, "", LazyLoaderProvider(module))
        module.singleProvide(
            FeedWebSocketService::class.java,
            "",
            FeedWebSocketServiceProvider(
                playerModule = module,
            )
        )
        module.singleProvide(PlayerPagerLogger::class.java, "", PlayerPagerLoggerProvider)
        // This binding uses PlayerPagerScopedViewModelProvider, which resolves PlayerPagerLogger
        // and the repository from the bindings above in this same module.
        module.factoryProvide(PlayerPagerViewModel::class.java, "", PlayerPagerScopedViewModelProvider(module))
    }
}
