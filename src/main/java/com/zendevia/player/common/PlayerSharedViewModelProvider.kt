/*
 * Assembles the PlayerSharedViewModel by resolving each of its dependencies from the DI module
 * this provider was created with, then passing them to the constructor. Each lookup builds a key
 * from a qualifier and a class, passes a fresh empty ParametersHolder and casts the result. A null
 * or mistyped result therefore makes the matching cast throw when the model is built.
 * PlayerCommonModuleSetup registers an instance of this provider through singleProvide as the
 * PlayerSharedViewModel binding.
 */
package com.zendevia.player.common

import com.zendevia.analyticsevents.HostAppAnalyticsReporter
import com.zendevia.common.feed.FeedResource
import com.zendevia.datatracking.EventTrackingRepository
import com.zendevia.datatracking.FeedResourceInfoProvider
import com.zendevia.datatracking.internal.filters.EventFilterDataStore
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.module.DiModule
import com.zendevia.error.FwErrorReporter
import com.zendevia.player.common.analytics.AnalyticsEventsMapper
import com.zendevia.player.common.analytics.VideoAnalystsReporter
import com.zendevia.player.common.analytics.VideoFinishedReporter
import com.zendevia.player.common.pip.PipObservable
import com.zendevia.player.common.storyblock.StoryBlockCommander
import com.zendevia.player.common.storyblock.StoryBlockCompactStateProvider
import com.zendevia.player.common.storyblock.StoryBlockObservable
import com.zendevia.player.common.tracking.PlayerIdRepository
import com.zendevia.player.player.state.StartEventStateContainer

/**
 * Holds the module itself rather than resolved values, so the lookups run when the provider is
 * invoked, not when the setup registers it.
 */
internal class PlayerSharedViewModelProvider(private val module: DiModule) :
    (ParametersHolder) -> PlayerSharedViewModel {

    /**
     * params is not used; the model depends only on what the module resolves.
     */
    override fun invoke(params: ParametersHolder): PlayerSharedViewModel {
        // Dependencies are resolved in this exact order before construction
        val feedResource = module.provide(createKey("", FeedResource::class.java), ParametersHolder()) as FeedResource
        val errorReporter =
            module.provide(createKey("", FwErrorReporter::class.java), ParametersHolder()) as FwErrorReporter
        val playerOrchestrator =
            module.provide(createKey("", PlayerOrchestrator::class.java), ParametersHolder()) as PlayerOrchestrator
        val feedElementRepository = module.provide(
            createKey("", PlayerFeedElementRepository::class.java),
            ParametersHolder()
        ) as PlayerFeedElementRepository
        // The qualified flags are looked up with the boxed Boolean class. The play/pause
        // visibility key here is the same qualifier and class pair that PlayButtonViewModelFactory
        // reads, so both ask the module for the same binding.
        val enableAutoPlayOnComplete = module.provide(
            createKey("AUTO_PLAY_ON_COMPLETE_QUALIFIER", Boolean::class.javaObjectType),
            ParametersHolder()
        ) as Boolean
        val storyBlockEnableAutoPause = module.provide(
            createKey("STORY_BLOCK_ENABLE_AUTO_PAUSE_QUALIFIER", Boolean::class.javaObjectType),
            ParametersHolder()
        ) as Boolean
        val playPauseButtonInVideoVisibility = module.provide(
            createKey("PLAY_PAUSE_BUTTON_IN_VIDEO_VISIBILITY_QUALIFIER", Boolean::class.javaObjectType),
            ParametersHolder()
        ) as Boolean
        val storyBlockCompactStateProvider = module.provide(
            createKey("", StoryBlockCompactStateProvider::class.java),
            ParametersHolder()
        ) as StoryBlockCompactStateProvider
        val pipObservable = module.provide(createKey("", PipObservable::class.java), ParametersHolder()) as PipObservable
        val storyBlockObservable =
            module.provide(createKey("", StoryBlockObservable::class.java), ParametersHolder()) as StoryBlockObservable
        val storyBlockCommander =
            module.provide(createKey("", StoryBlockCommander::class.java), ParametersHolder()) as StoryBlockCommander
        // Here the qualifier itself names the value; with a blank qualifier this would ask for an
        // unqualified String binding instead.
        val embedInstanceId =
            module.provide(createKey("embedInstanceId", String::class.java), ParametersHolder()) as String
        val feedResourceInfoProvider = module.provide(
            createKey("", FeedResourceInfoProvider::class.java),
            ParametersHolder()
        ) as FeedResourceInfoProvider
        val videoFinishedReporter =
            module.provide(createKey("", VideoFinishedReporter::class.java), ParametersHolder()) as VideoFinishedReporter
        val analyticsEventsMapper =
            module.provide(createKey("", AnalyticsEventsMapper::class.java), ParametersHolder()) as AnalyticsEventsMapper
        val videoAnalystsReporter =
            module.provide(createKey("", VideoAnalystsReporter::class.java), ParametersHolder()) as VideoAnalystsReporter
        val eventFilterDataStore =
            module.provide(createKey("", EventFilterDataStore::class.java), ParametersHolder()) as EventFilterDataStore
        // Only a container bound under the REGULAR_EXO_PLAYER_EVENT_STATE_CONTAINER qualifier is
        // picked up; one bound to the same type under another qualifier is not.
        val startEventStateContainer = module.provide(
            createKey("REGULAR_EXO_PLAYER_EVENT_STATE_CONTAINER", StartEventStateContainer::class.java),
            ParametersHolder()
        ) as StartEventStateContainer
        val hostAppAnalyticsReporter = module.provide(
            createKey("", HostAppAnalyticsReporter::class.java),
            ParametersHolder()
        ) as HostAppAnalyticsReporter
        val eventTrackingRepository = module.provide(
            createKey("", EventTrackingRepository::class.java),
            ParametersHolder()
        ) as EventTrackingRepository
        val playerIdRepository =
            module.provide(createKey("", PlayerIdRepository::class.java), ParametersHolder()) as PlayerIdRepository
        // The argument order differs from the lookup order: pipObservable comes after
        // storyBlockCommander, and embedInstanceId after videoFinishedReporter. Positions must be
        // checked against PlayerSharedViewModel's parameters. The three Boolean flags sit next to
        // each other, so swapping two of them would still compile.
        return PlayerSharedViewModel(
            feedResource,
            errorReporter,
            playerOrchestrator,
            feedElementRepository,
            enableAutoPlayOnComplete,
            storyBlockEnableAutoPause,
            playPauseButtonInVideoVisibility,
            storyBlockCompactStateProvider,
            storyBlockObservable,
            storyBlockCommander,
            pipObservable,
            videoFinishedReporter,
            embedInstanceId,
            feedResourceInfoProvider,
            analyticsEventsMapper,
            videoAnalystsReporter,
            eventFilterDataStore,
            startEventStateContainer,
            hostAppAnalyticsReporter,
            eventTrackingRepository,
            playerIdRepository
        )
    }
}
