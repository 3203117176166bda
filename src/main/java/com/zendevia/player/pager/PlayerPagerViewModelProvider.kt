/*
 * Builds a PlayerPagerViewModel with the same eleven lookups, qualifiers and argument order as
 * PlayerPagerScopedViewModelProvider. This is the provider that
 * PlayerPagerViewModelScopedModuleDefinition registers. Every dependency comes from the module
 * given at construction with an empty ParametersHolder, and the incoming params are unused. Each
 * result is cast to its expected type, so a mismatched or null binding throws when the view model
 * is provided.
 */
package com.zendevia.player.pager

import com.zendevia.common.player.FeedCompleteAction
import com.zendevia.datatracking.internal.filters.EventFilterDataStore
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.module.DiModule
import com.zendevia.player.common.AudioStateObservable
import com.zendevia.player.common.PlayerFeedElementRepository
import com.zendevia.player.common.PlayerSharedViewModel
import com.zendevia.player.common.analytics.VideoAnalystsReporter
import com.zendevia.player.common.storyblock.StoryBlockCompactStateProvider
import com.zendevia.player.common.storyblock.StoryBlockObservable
import com.zendevia.player.pager.internal.PlayerPagerViewModel
import com.zendevia.player.pager.internal.log.PlayerPagerLogger

internal class PlayerPagerViewModelProvider(
    private val playerModule: DiModule,
) : (ParametersHolder) -> PlayerPagerViewModel {
    override fun invoke(params: ParametersHolder): PlayerPagerViewModel {
        // The repository is resolved under the empty qualifier, so it is whatever the module's
        // default PlayerFeedElementRepository binding returns.
        val repository = playerModule.provide(
            createKey("", PlayerFeedElementRepository::class.java),
            ParametersHolder()
        ) as PlayerFeedElementRepository
        // The boxed Boolean class is used as the key type because provide returns objects. The
        // flag has to be registered with that same class and qualifier to be found.
        val autoPlayOnComplete = playerModule.provide(
            createKey("AUTO_PLAY_ON_COMPLETE_QUALIFIER", Boolean::class.javaObjectType),
            ParametersHolder()
        ) as Boolean
        val storyBlockObservable = playerModule.provide(
            createKey("", StoryBlockObservable::class.java),
            ParametersHolder()
        ) as StoryBlockObservable
        val storyBlockCompactStateProvider = playerModule.provide(
            createKey("", StoryBlockCompactStateProvider::class.java),
            ParametersHolder()
        ) as StoryBlockCompactStateProvider
        val audioStateObservable = playerModule.provide(
            createKey("", AudioStateObservable::class.java),
            ParametersHolder()
        ) as AudioStateObservable
        val playerSharedViewModel = playerModule.provide(
            createKey("", PlayerSharedViewModel::class.java),
            ParametersHolder()
        ) as PlayerSharedViewModel
        // This flag shares its key type with autoPlayOnComplete, so only the distinct qualifier
        // strings stop the module from returning one flag for both.
        val isMuteButtonVisible =
            playerModule.provide(
                createKey("MUTE_BUTTON_VISIBILITY_QUALIFIER", Boolean::class.javaObjectType),
                ParametersHolder()
            ) as Boolean
        val eventFilterDataStore = playerModule.provide(
            createKey("", EventFilterDataStore::class.java),
            ParametersHolder()
        ) as EventFilterDataStore
        // FeedCompleteAction comes from a qualified binding, so a module that defines it only
        // under the empty qualifier would not satisfy this key.
        val feedCompleteAction =
            playerModule.provide(
                createKey("PLAYER_FEED_COMPLETE_ACTION_QUALIFIER", FeedCompleteAction::class.java),
                ParametersHolder()
            ) as FeedCompleteAction
        // The logger binding lives in whichever module this provider was given. A module that
        // never registered PlayerPagerLogger cannot supply it.
        val logger = playerModule.provide(
            createKey("", PlayerPagerLogger::class.java),
            ParametersHolder()
        ) as PlayerPagerLogger
        val videoAnalystsReporter = playerModule.provide(
            createKey("", VideoAnalystsReporter::class.java),
            ParametersHolder()
        ) as VideoAnalystsReporter

        // Two adjacent-typed Booleans sit among the positional arguments. Reordering them still
        // compiles but swaps autoplay and mute-button behaviour, so the order must follow the
        // constructor exactly.
        return PlayerPagerViewModel(
            repository,
            autoPlayOnComplete,
            storyBlockObservable,
            storyBlockCompactStateProvider,
            audioStateObservable,
            playerSharedViewModel,
            isMuteButtonVisible,
            eventFilterDataStore,
            feedCompleteAction,
            logger,
            videoAnalystsReporter,
        )
    }
}
