/*
 * Builds a FeedWebSocketService from the player module's own contents. It takes the scope id of
 * the module's DI scope, then resolves a NetworkMonitor under the empty qualifier and a FeedLogger
 * under the web socket logger qualifier, each with an empty ParametersHolder. All three go to the
 * constructor in that order.
 */
package com.zendevia.player.pager

import com.zendevia.common.NetworkMonitor
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.module.DiModule
import com.zendevia.feed.FeedLogger
import com.zendevia.feed.websocket.FeedWebSocketService

internal class FeedWebSocketServiceProvider(
    private val playerModule: DiModule,
) : (ParametersHolder) -> FeedWebSocketService {

    override fun invoke(params: ParametersHolder): FeedWebSocketService {
        // The non-null assertion throws if the module has no diScope yet, so this provider can
        // only be invoked after the module is attached to a scope.
        val scopeId = playerModule.diScope!!.scopeId
        val networkMonitor =
            playerModule.provide(createKey("", NetworkMonitor::class.java), ParametersHolder()) as NetworkMonitor
        val feedWebSocketLogger =
            playerModule.provide(
                createKey("FEED_WEB_SOCKET_LOGGER_QUALIFIER", FeedLogger::class.java),
                ParametersHolder()
            ) as FeedLogger
        return FeedWebSocketService(
            scopeId,
            networkMonitor,
            feedWebSocketLogger,
        )
    }
}
