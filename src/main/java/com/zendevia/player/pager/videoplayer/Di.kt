/*
 * Builds the dependency scope for one video page from its video id. The scope combines three
 * modules: the VAST commander module, a page module defined here, and the shopping module. The
 * page module registers the player version, a watch timer, tracking commanders built from the
 * page's feed element, string values under named qualifiers, a view-model factory built once and
 * then reused, and the question and poll repositories. Both repositories read the video id back
 * through the "feedElementId" qualifier.
 */
package com.zendevia.player.pager.videoplayer

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.zendevia.common.player.VideoPlayerVersion
import com.zendevia.datatracking.EventTracker
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.TypeFactory
import com.zendevia.di.common.createKey
import com.zendevia.di.functions.scope
import com.zendevia.di.scope.DiScope
import com.zendevia.player.common.PlayerFeedElementRepository
import com.zendevia.player.common.PlayerLogger
import com.zendevia.player.common.storyblock.StoryBlockCompactStateProvider
import com.zendevia.player.common.storyblock.StoryBlockObservable
import com.zendevia.player.common.tracking.TrackingCommander
import com.zendevia.player.common.tracking.VastCommanderFactory
import com.zendevia.player.common.tracking.VideoWatchTimer
import com.zendevia.player.common.tracking.di.vastCommanderModule
import com.zendevia.player.common.widget.more.MoreOptionsViewHelper
import com.zendevia.player.common.widget.poll.data.PollEventsRepositoryVideoImpl
import com.zendevia.player.common.widget.poll.data.datastore.PollInteractedDataStore
import com.zendevia.player.common.widget.poll.data.service.PollInteractionService
import com.zendevia.player.common.widget.poll.domain.PollEventsRepository
import com.zendevia.player.common.widget.question.data.QuestionEventsRepositoryVideoImpl
import com.zendevia.player.common.widget.question.data.datastore.QuestionAnsweredDataStore
import com.zendevia.player.common.widget.question.data.service.QuestionInteractionService
import com.zendevia.player.common.widget.question.domain.QuestionEventsRepository
import com.zendevia.player.pager.videoplayer.internal.VideoPlayerViewModel
import com.zendevia.shopping.shoppingFeatureScopedModule
import java.util.UUID

/**
 * Callers that pass no version get a V1 page scope.
 */
fun videoPlayerFeatureScope(videoId: String): DiScope = videoPlayerFeatureScope(videoId, VideoPlayerVersion.V1)

/**
 * The scope of one video page of [version]: the view model built by [VideoPlayerViewModelFactory]
 * (V2 pages get their player actions wrapped), and the page's tracking commander.
 */
fun videoPlayerFeatureScope(videoId: String, version: VideoPlayerVersion): DiScope = scope {
    // The TrackingCommander entry below resolves VastCommanderFactory through provide.
    module(vastCommanderModule)
    module {
        single<VideoPlayerVersion> { version }
        single<VideoWatchTimer> { VideoWatchTimer(10000L) }
        // Registered as a factory, so each request looks the feed element up again. If the
        // repository returns null, error throws an IllegalStateException that names the video id.
        // The second argument to create is null and the third is the video id.
        factory<TrackingCommander> {
            val feedElement = provide<PlayerFeedElementRepository>().getFeedElementById(videoId)
                ?: error("Feed element $videoId not found")
            provide<VastCommanderFactory>().create(feedElement, null, videoId)
        }
        // The UUID is generated inside the lambda, so each call of videoPlayerFeatureScope
        // registers its own play id source.
        single<String>("playId") { UUID.randomUUID().toString() }
        single<String>("feedElementId") { videoId }
        // The gateway reads the video id under this name, as in the livestream scopes.
        single<String>("feedElementVideoId") { videoId }
        // The ViewModel factory is created on first request and reused afterwards.
        factories[createKey("", VideoPlayerViewModel::class.java)] =
            object : TypeFactory<ViewModelProvider.Factory> {
                // Holds the factory after the first build; it lives as long as this anonymous
                // TypeFactory object.
                private var factory: ViewModelProvider.Factory? = null

                // The entry is keyed by VideoPlayerViewModel's class but yields a
                // ViewModelProvider.Factory.
                override fun build(paramsHolder: ParametersHolder): ViewModelProvider.Factory {
                    // Once a factory is cached, later calls return it and ignore their
                    // paramsHolder. Only the parameters from the first build reach
                    // VideoPlayerViewModelFactory.
                    factory?.let { return it }
                    // Built by the 004 factory class, which resolves every dependency through
                    // this module, i.e. across the whole scope chain.
                    val created = VideoPlayerViewModelFactory(paramsHolder, this@module)
                    factory = created
                    return created
                }
            }
        // The "feedElementId" value holds the same videoId this function received, so the
        // repository works on this page's video.
        single<QuestionEventsRepository> {
            QuestionEventsRepositoryVideoImpl(
                videoId = provide(qualifier = "feedElementId"),
                playerFeedElementRepository = provide<PlayerFeedElementRepository>(),
                interactionService = provide<QuestionInteractionService>(),
                dataStore = provide<QuestionAnsweredDataStore>()
            )
        }
        // Wired like the question repository, with the same qualified video id, and it also takes
        // the PlayerLogger.
        single<PollEventsRepository> {
            PollEventsRepositoryVideoImpl(
                videoId = provide(qualifier = "feedElementId"),
                playerFeedElementRepository = provide<PlayerFeedElementRepository>(),
                service = provide<PollInteractionService>(),
                dataStore = provide<PollInteractedDataStore>(),
                logger = provide<PlayerLogger>()
            )
        }
    }
    // The shopping module is added after the page module.
    module(shoppingFeatureScopedModule)
}
