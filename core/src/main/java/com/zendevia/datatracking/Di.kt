package com.zendevia.datatracking

import com.zendevia.analyticsevents.HostAppAnalyticsReporter
import com.zendevia.common.feed.FeedResource
import com.zendevia.datatracking.internal.filters.EventFilterDataStore
import com.zendevia.datatracking.internal.utility.LivestreamDataProxy
import com.zendevia.di.functions.module
import com.zendevia.di.module.DiModule
import com.zendevia.network.http.HttpClient
import com.zendevia.remotelogger.qos.QosReporter
import com.zendevia.viewoptions.ViewOptions

private const val VAST_AUTO_PLAY_QUALIFIER = "VAST_AUTO_PLAY_QUALIFIER"

/**
 * The tracking service of a player scope: the [EventTracker] (sending to the backend's tracking
 * endpoint and recording into the scope's [EventFilterDataStore]), its [EventTrackingRepository]
 * (context from the scope's [Presentation], [PlayerLayout], [AppContextType],
 * "VAST_AUTO_PLAY_QUALIFIER" and [LivestreamDataProxy], each optional), the
 * [FeedResourceInfoProvider] of the scope's feed, the [QosReporter], and the host app's
 * analytics: [HostAppAnalyticsReporter.shared], so player events reach the listeners the host
 * registered there. Each read gives a new module.
 */
val dataTrackingServiceScopedModule: DiModule
    get() = module {
        singleProvide<HostAppAnalyticsReporter> { HostAppAnalyticsReporter.shared }
        singleProvide<EventTrackingRepository> {
            EventTrackingRepository(
                presentation = provideOrNull<Presentation>(),
                playerLayout = provideOrNull<PlayerLayout>(),
                appContextType = provideOrNull<AppContextType>(),
                isVastAutoPlay = provideOrNull<Boolean>(VAST_AUTO_PLAY_QUALIFIER),
                livestreamDataProxy = provideOrNull<LivestreamDataProxy>(),
            )
        }
        singleProvide<EventTracker> {
            EventTracker(
                eventTrackingRepository = provide(),
                eventFilterDataStore = provideOrNull<EventFilterDataStore>() ?: EventFilterDataStore(),
                httpClient = provideOrNull<HttpClient>() ?: HttpClient(),
            )
        }
        singleProvide<FeedResourceInfoProvider> {
            FeedResourceInfo(
                provideOrNull<FeedResource>()
                    ?: provideOrNull<ViewOptions>()?.baseOption?.feedResource
                    ?: ViewOptions.DEFAULT_FEED_RESOURCE,
            )
        }
        singleProvide<QosReporter> { QosReporter() }
    }
