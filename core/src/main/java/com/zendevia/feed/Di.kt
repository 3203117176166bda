package com.zendevia.feed

import com.zendevia.authentication.Authenticator
import com.zendevia.common.feed.FeedResource
import com.zendevia.di.module.DiModule
import com.zendevia.di.module.module
import com.zendevia.feed.fullscreen.FullscreenStateHolder
import com.zendevia.network.http.HttpClient
import com.zendevia.viewoptions.ViewOptions

/** One for the whole process: full-screen state is asked across embeds. */
private val fullscreenStateHolder = FullscreenStateHolder()

/**
 * The feed service of a player scope: the HTTP client, the (stand-in) authenticator, the
 * [FeedRepository] of the feed that the scope's [FeedResource] (else its [ViewOptions]) names,
 * the feed logger and the process-wide [FullscreenStateHolder]. Each scope that installs it gets
 * its own module and so its own single instances.
 */
val feedServiceScopedModule: DiModule.() -> Unit = module {
    singleProvide<HttpClient> { HttpClient() }
    singleProvide<Authenticator> { Authenticator() }
    singleProvide<FeedLogger> { FeedLogger() }
    singleProvide<FullscreenStateHolder> { fullscreenStateHolder }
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
