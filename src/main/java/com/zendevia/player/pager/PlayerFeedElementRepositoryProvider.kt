/*
 * Assembles the player's feed element repository from five dependencies resolved out of the given
 * DiModule: the feed repository, feed resource, feed websocket service, lazy loader and repository
 * logger. Each one is fetched with a fresh empty ParametersHolder, so the caller's params are
 * never forwarded, and every one of those keys must be bound in the module.
 */
package com.zendevia.player.pager

import com.zendevia.common.feed.FeedResource
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.module.DiModule
import com.zendevia.feed.FeedRepository
import com.zendevia.feed.websocket.FeedWebSocketService
import com.zendevia.player.common.PlayerFeedElementRepository
import com.zendevia.player.pager.internal.PlayerFeedElementRepositoryImpl
import com.zendevia.player.pager.internal.lazy.LazyLoader
import com.zendevia.player.pager.internal.log.PlayerFeedElementRepositoryLogger

internal class PlayerFeedElementRepositoryProvider(private val module: DiModule) :
    (ParametersHolder) -> PlayerFeedElementRepository {
    override fun invoke(params: ParametersHolder): PlayerFeedElementRepository {
        // A new repository is built on each invocation; whether its dependencies are shared
        // between instances depends on how each key is registered in the module.
        return PlayerFeedElementRepositoryImpl(
            feedRepository = module.provide(
                key = createKey<FeedRepository>(),
                ParametersHolder()
            ),
            feedResource = module.provide(
                key = createKey<FeedResource>(),
                ParametersHolder()
            ),
            feedWebSocketService = module.provide(
                key = createKey<FeedWebSocketService>(),
                ParametersHolder()
            ),
            lazyLoader = module.provide(
                key = createKey<LazyLoader>(),
                ParametersHolder()
            ),
            logger = module.provide(
                key = createKey<PlayerFeedElementRepositoryLogger>(),
                ParametersHolder()
            )
        )
    }
}
