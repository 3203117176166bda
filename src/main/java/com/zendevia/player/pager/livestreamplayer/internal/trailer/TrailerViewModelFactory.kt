/*
 * Builds a TrailerViewModel by resolving each of its dependencies from a DiModule and passing them
 * to the constructor in a fixed positional order. Each dependency is looked up by a key made from
 * a qualifier string and a class, and the result is cast to the expected type. create depends only
 * on what the module can provide, not on modelClass.
 */
package com.zendevia.player.pager.livestreamplayer.internal.trailer

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.zendevia.common.player.LivestreamCountDownOption
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.module.DiModule
import com.zendevia.feed.fullscreen.FullscreenStateHolder
import com.zendevia.player.common.PlayerFeedElementRepository
import com.zendevia.player.common.storyblock.StoryBlockCompactStateProvider
import com.zendevia.player.common.storyblock.StoryBlockObservable
import com.zendevia.player.common.tracking.TrackingCommander
import com.zendevia.player.pager.livestreamplayer.internal.details.domain.LivestreamDetailsRepository
import com.zendevia.player.pager.livestreamplayer.internal.eventtracking.LivestreamEventPayloadBuilder
import com.zendevia.common.util.TimeHelper

internal class TrailerViewModelFactory(
    private val paramsHolder: ParametersHolder,
    private val module: DiModule
) : ViewModelProvider.Factory {
    /**
     * The module must already hold a binding for every key requested here. If a binding returns a
     * value of another type, the cast after it throws ClassCastException before the view model is
     * built.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Both IDs are Strings, so only the qualifier name in each key tells them apart. Swapping
        // the names would silently swap the values.
        val embedInstanceId = module.provide(createKey("embedInstanceId", String::class.java), ParametersHolder()) as String
        val feedElementId = module.provide(createKey("feedElementId", String::class.java), ParametersHolder()) as String
        val compactStateProvider = module.provide(
            createKey("", StoryBlockCompactStateProvider::class.java),
            ParametersHolder()
        ) as StoryBlockCompactStateProvider
        val storyBlockObservable = module.provide(
            createKey("", StoryBlockObservable::class.java),
            ParametersHolder()
        ) as StoryBlockObservable
        val livestreamCountDownOption = module.provide(
            createKey("", LivestreamCountDownOption::class.java),
            ParametersHolder()
        ) as LivestreamCountDownOption
        val timeHelper = module.provide(createKey("", TimeHelper::class.java), ParametersHolder()) as TimeHelper
        val feedElementRepository = module.provide(
            createKey("", PlayerFeedElementRepository::class.java),
            ParametersHolder()
        ) as PlayerFeedElementRepository
        // This value is not resolved through the module. The LivestreamEventPayloadBuilder object
        // itself is passed as the dependency.
        val eventPayloadBuilder = LivestreamEventPayloadBuilder
        // The key uses the boxed Boolean class because provide returns an object. The cast to
        // Boolean then unboxes it.
        val autoPlayEnabled = module.provide(
            createKey("STORY_BLOCK_ENABLE_AUTO_PLAY_QUALIFIER", Boolean::class.javaObjectType),
            ParametersHolder()
        ) as Boolean
        // This key shares its Boolean type with the auto-play key above, so the qualifier string
        // alone selects which flag is returned.
        val isHandleManually = module.provide(
            createKey("MANUALLY_HANDLE_STORYBLOCK_APPEARANCE_QUALIFIER", Boolean::class.javaObjectType),
            ParametersHolder()
        ) as Boolean
        val fullscreenStateHolder = module.provide(
            createKey("", FullscreenStateHolder::class.java),
            ParametersHolder()
        ) as FullscreenStateHolder
        val livestreamDetailsRepository = module.provide(
            createKey("", LivestreamDetailsRepository::class.java),
            ParametersHolder()
        ) as LivestreamDetailsRepository
        val trackingCommander = module.provide(
            createKey("", TrackingCommander::class.java),
            ParametersHolder()
        ) as TrackingCommander
        // Arguments are positional, so keep this order matched to the constructor.
        return TrailerViewModel(
            embedInstanceId,
            feedElementId,
            compactStateProvider,
            storyBlockObservable,
            livestreamCountDownOption,
            timeHelper,
            eventPayloadBuilder,
            feedElementRepository,
            autoPlayEnabled,
            isHandleManually,
            fullscreenStateHolder,
            livestreamDetailsRepository,
            trackingCommander,
        ) as T
    }
}
