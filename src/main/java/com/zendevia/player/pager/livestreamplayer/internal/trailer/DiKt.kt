/*
 * Builds the dependency scope for a livestream trailer page by combining the shared tracking and
 * livestream feature modules with bindings specific to the trailer. The ids passed in are bound as
 * qualified strings. The feed element is looked up by livestream id, and the tracking commander is
 * built from it. The view model factory pulls every dependency from this same scope only when a
 * view model is created. Shopping bindings are added last, and the player version decides how they
 * are set up.
 */
package com.zendevia.player.pager.livestreamplayer.internal.trailer

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.zendevia.common.feed.FeedElement
import com.zendevia.common.livestream.LivestreamStatus
import com.zendevia.common.player.LivestreamCountDownOption
import com.zendevia.common.player.VideoPlayerVersion
import com.zendevia.common.util.TimeHelper
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.TypeFactory
import com.zendevia.di.common.createKey
import com.zendevia.di.functions.scope
import com.zendevia.di.scope.DiScope
import com.zendevia.feed.fullscreen.FullscreenStateHolder
import com.zendevia.player.common.PlayerFeedElementRepository
import com.zendevia.player.common.storyblock.StoryBlockCompactStateProvider
import com.zendevia.player.common.storyblock.StoryBlockObservable
import com.zendevia.player.common.tracking.TrackingCommander
import com.zendevia.player.common.tracking.VastCommanderFactory
import com.zendevia.player.common.tracking.VideoWatchTimer
import com.zendevia.player.common.tracking.di.vastCommanderModule
import com.zendevia.player.pager.livestreamplayer.internal.details.data.LivestreamDetailsRepositoryImpl
import com.zendevia.player.pager.livestreamplayer.internal.details.data.remote.LivestreamDetailsApi
import com.zendevia.player.pager.livestreamplayer.internal.details.data.remote.mapper.LivestreamDetailMapper
import com.zendevia.player.pager.livestreamplayer.internal.details.domain.LivestreamDetailsRepository
import com.zendevia.player.pager.livestreamplayer.internal.eventtracking.LivestreamEventPayloadBuilder
import com.zendevia.player.pager.livestreamplayer.internal.log.LivestreamLogger
import com.zendevia.player.pager.livestreamplayer.livestreamPlayerFeatureModule
import com.zendevia.shopping.shoppingFeatureScopedModule
import kotlinx.coroutines.CoroutineScope

/**
 * Each call returns a fresh scope whose lambdas capture the given ids, so one trailer's values
 * never leak into another's scope.
 */
fun livestreamTrailerScope(
    videoId: String,
    livestreamId: String,
    version: VideoPlayerVersion,
): DiScope = scope {
    module(vastCommanderModule)
    module(livestreamPlayerFeatureModule)
    module {
        // Lookups elsewhere in this scope use the "feedElementId" qualifier to get the livestream
        // id, so the qualifier strings must match exactly.
        singleProvide(String::class.java, "feedElementId") {
            livestreamId
        }
        // The tracking commander below reads the videoId parameter directly and does not use this
        // binding.
        singleProvide(String::class.java, "feedElementVideoId") {
            videoId
        }
        singleProvide(LivestreamLogger::class.java, "") {
            LivestreamLogger("Trailer")
        }

        factoryProvide(TimeHelper::class.java, "") {
            TimeHelper()
        }

        // The ViewModelProvider.Factory is built once and then reused
        factories[createKey("", TrailerViewModel::class.java)] = object : TypeFactory<ViewModelProvider.Factory> {
            // Starts as null and holds the first built factory, so later builds return the same
            // object.
            private var factory: ViewModelProvider.Factory? = null

            override fun build(paramsHolder: ParametersHolder): ViewModelProvider.Factory {
                factory?.let { return it }
                val newFactory = object : ViewModelProvider.Factory {
                    @Suppress("UNCHECKED_CAST")
                    override fun <T : ViewModel> create(modelClass: Class<T>): T {
                        // Each dependency is resolved when create runs, not when the factory is
                        // built. The Boolean keys use javaObjectType, which means they only match
                        // entries registered under the boxed java.lang.Boolean class.
                        // LivestreamEventPayloadBuilder is passed as an object reference and is
                        // not resolved from the scope.
                        return TrailerViewModel(
                            embedInstanceId = provide(createKey("embedInstanceId", String::class.java), ParametersHolder()) as String,
                            livestreamId = provide(createKey("feedElementId", String::class.java), ParametersHolder()) as String,
                            storyBlockCompactStateProvider = provide(createKey("", StoryBlockCompactStateProvider::class.java), ParametersHolder()) as StoryBlockCompactStateProvider,
                            storyBlockObservable = provide(createKey("", StoryBlockObservable::class.java), ParametersHolder()) as StoryBlockObservable,
                            livestreamCountDownOption = provide(createKey("", LivestreamCountDownOption::class.java), ParametersHolder()) as LivestreamCountDownOption,
                            timeHelper = provide(createKey("", TimeHelper::class.java), ParametersHolder()) as TimeHelper,
                            livestreamEventPayloadBuilder = LivestreamEventPayloadBuilder,
                            playerFeedElementRepository = provide(createKey("", PlayerFeedElementRepository::class.java), ParametersHolder()) as PlayerFeedElementRepository,
                            enableAutoPlayInStoryBlock = provide(createKey("STORY_BLOCK_ENABLE_AUTO_PLAY_QUALIFIER", Boolean::class.javaObjectType), ParametersHolder()) as Boolean,
                            handleAppearanceManually = provide(createKey("MANUALLY_HANDLE_STORYBLOCK_APPEARANCE_QUALIFIER", Boolean::class.javaObjectType), ParametersHolder()) as Boolean,
                            fullscreenStateHolder = provide(createKey("", FullscreenStateHolder::class.java), ParametersHolder()) as FullscreenStateHolder,
                            detailsRepository = provide(createKey("", LivestreamDetailsRepository::class.java), ParametersHolder()) as LivestreamDetailsRepository,
                            trackingCommander = provide(createKey("", TrackingCommander::class.java), ParametersHolder()) as TrackingCommander,
                        ) as T
                    }
                }
                // Stores the factory before returning it, so the early return above takes over
                // from the second build onward.
                factory = newFactory
                return newFactory
            }
        }

        // The commander always starts with the IDLE status and the videoId this scope was created
        // with. Its feed element comes from the binding below.
        factoryProvide(TrackingCommander::class.java, "") {
            val feedElement: FeedElement = provide(createKey("", FeedElement::class.java), ParametersHolder()) as FeedElement
            val vastCommanderFactory: VastCommanderFactory =
                provide(createKey("", VastCommanderFactory::class.java), ParametersHolder()) as VastCommanderFactory
            vastCommanderFactory.createForTrailer(
                feedElement = feedElement,
                livestreamStatus = LivestreamStatus.IDLE,
                videoId = videoId,
            )
        }

        singleProvide(FeedElement::class.java, "") {
            val playerFeedElementRepository =
                provide(createKey("", PlayerFeedElementRepository::class.java), ParametersHolder()) as PlayerFeedElementRepository
            // If the repository has no element for livestreamId, requireNotNull throws
            // IllegalArgumentException with this message. The element must therefore already be
            // stored before anything in the scope first needs a FeedElement.
            val feedElement = requireNotNull(playerFeedElementRepository.getFeedElementById(livestreamId)) {
                "Streamable FeedElement with id $livestreamId not found"
            }
            feedElement
        }

        singleProvide(LivestreamDetailsRepository::class.java, "") {
            // streamableId is the livestream id again, read back through the "feedElementId"
            // binding. Work runs in the scope registered under the IO qualifier.
            LivestreamDetailsRepositoryImpl(
                api = provide(createKey("", LivestreamDetailsApi::class.java), ParametersHolder()) as LivestreamDetailsApi,
                mapper = provide(createKey("", LivestreamDetailMapper::class.java), ParametersHolder()) as LivestreamDetailMapper,
                streamableId = provide(createKey("feedElementId", String::class.java), ParametersHolder()) as String,
                coroutineScope = provide(createKey("COROUTINE_SCOPE_IO_QUALIFIER", CoroutineScope::class.java), ParametersHolder()) as CoroutineScope,
            )
        }

        singleProvide(VideoWatchTimer::class.java, "") {
            VideoWatchTimer(
                engagedThreshold = 10000L,
            )
        }

        // this@scope adds the module to the outer scope builder rather than this module block. The
        // flag is true only for VideoPlayerVersion.V2.
        this@scope.module(shoppingFeatureScopedModule(version == VideoPlayerVersion.V2))
    }
}
