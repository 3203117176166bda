/*
 * Builds a PlayerPagerViewModel by resolving eleven dependencies from the player module and
 * passing them to the constructor in order. Each lookup pairs a class with a qualifier string,
 * which is empty for the default binding, and passes a fresh empty ParametersHolder. The caller's
 * params are ignored. Every result is cast with a non-null as, so a binding of the wrong type or a
 * null result throws at the moment the view model is requested.
 * PlayerPagerFeatureScopedModuleDefinition is what registers this provider.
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

internal class PlayerPagerScopedViewModelProvider(
    private val playerModule: DiModule,
) : (ParametersHolder) -> PlayerPagerViewModel {
    override fun invoke(params: ParametersHolder): PlayerPagerViewModel {
        // The repository comes from the same PlayerFeedElementRepository binding that also backs
        // BasicFeedElementRepository requests in the feature definition.
        val repository = playerModule.provide(
            createKey("", PlayerFeedElementRepository::class.java),
            ParametersHolder()
        ) as PlayerFeedElementRepository
        // The flag is keyed by Boolean::class.javaObjectType, the boxed java.lang.Boolean, since
        // provide returns an object. The key must match the class the flag was registered under.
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
        // This lookup uses the same Boolean key type as autoPlayOnComplete, so only the qualifier
        // string keeps the two flags apart.
        val isMuteButtonVisible =
            playerModule.provide(
                createKey("MUTE_BUTTON_VISIBILITY_QUALIFIER", Boolean::class.javaObjectType),
                ParametersHolder()
            ) as Boolean
        val eventFilterDataStore = playerModule.provide(
            createKey("", EventFilterDataStore::class.java),
            ParametersHolder()
        ) as EventFilterDataStore
        // The qualifier is required because FeedCompleteAction is looked up under a named binding,
        // not the empty default.
        val feedCompleteAction =
            playerModule.provide(
                createKey("PLAYER_FEED_COMPLETE_ACTION_QUALIFIER", FeedCompleteAction::class.java),
                ParametersHolder()
            ) as FeedCompleteAction
        val logger = playerModule.provide(
            createKey("", PlayerPagerLogger::class.java),
            ParametersHolder()
        ) as PlayerPagerLogger
        val videoAnalystsReporter = playerModule.provide(
            createKey("", VideoAnalystsReporter::class.java),
            ParametersHolder()
        ) as VideoAnalystsReporter

        // Arguments are positional and two of them are Booleans. Swapping autoPlayOnComplete and
        // isMuteButtonVisible would still compile but would invert both settings.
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
