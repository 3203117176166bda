package com.zendevia.feed

import android.app.Activity
import com.zendevia.authentication.Authenticator
import com.zendevia.common.ConnectivityNetworkMonitor
import com.zendevia.common.NetworkMonitor
import com.zendevia.common.feed.FeedResource
import com.zendevia.di.module.DiModule
import com.zendevia.di.module.module
import com.zendevia.feed.fullscreen.FullscreenStateHolder
import com.zendevia.network.http.HttpClient
import com.zendevia.viewoptions.ViewOptions
import kotlinx.coroutines.flow.MutableStateFlow

/** One for the whole process: full-screen state is asked across embeds. */
private val fullscreenStateHolder = FullscreenStateHolder()

/**
 * The feed service of a player scope: the HTTP client, the (stand-in) authenticator, the
 * [FeedRepository] of the feed that the scope's [FeedResource] (else its [ViewOptions]) names,
 * the feed logger, the [NetworkMonitor] the feed websocket reconnects by (over the scope's
 * Activity; always "available" without one) and the process-wide [FullscreenStateHolder].
 * Each scope that installs it gets its own module and so its own single instances.
 */
val feedServiceScopedModule: DiModule.() -> Unit = module {
    singleProvide<HttpClient> { HttpClient() }
    singleProvide<Authenticator> { Authenticator() }
    singleProvide<FeedLogger> { FeedLogger() }
    singleProvide<FullscreenStateHolder> { fullscreenStateHolder }
    singleProvide<NetworkMonitor> {
        provideOrNull<Activity>()?.let { ConnectivityNetworkMonitor(it) }
            ?: object : NetworkMonitor {
                override val networkAvailableStateFlow = MutableStateFlow(true)
            }
    }
    singleProvide<FeedRepository> {
        val feedResource = provideOrNull<FeedResource>()
            ?: provideOrNull<ViewOptions>()?.baseOption?.feedResource
            ?: ViewOptions.DEFAULT_FEED_RESOURCE
        FeedRepositoryImpl(
            feedResource = feedResource,
            httpClient = provide(),
            logger = provide(),
        )
    }
}
