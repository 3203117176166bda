/*
 * Builds the player page's VideoPlayerViewModel by pulling each constructor argument out of a
 * DiModule, keyed by a qualifier name plus a class. Required values come from provide and are cast
 * straight to their type. Optional values come from provideOrNull and either fall back to a
 * default (false, VideoPlayerVersion.V1, an empty string) or stay null. The module must already
 * hold bindings for the required keys before a ViewModelProvider first calls create.
 */
package com.zendevia.player.pager.videoplayer

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.zendevia.common.player.VideoPlayerVersion
import com.zendevia.datatracking.EventTracker
import com.zendevia.feed.fullscreen.FullscreenStateHolder
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.module.DiModule
import com.zendevia.player.common.PlayerFeedElementRepository
import com.zendevia.player.common.storyblock.StoryBlockCompactStateProvider
import com.zendevia.player.common.storyblock.StoryBlockObservable
import com.zendevia.player.common.tracking.TrackingCommander
import com.zendevia.player.common.widget.more.MoreOptionsViewHelper
import com.zendevia.player.pager.videoplayer.internal.VideoPlayerViewModel

/**
 * Every create call makes a new view model from fresh lookups. Whether two calls share dependency
 * instances depends on how the module provides them.
 */
internal class VideoPlayerViewModelFactory(
    private val paramsHolder: ParametersHolder,
    private val module: DiModule
) : ViewModelProvider.Factory {

    /**
     * The modelClass argument is not checked: this factory always builds a VideoPlayerViewModel,
     * so asking it for any other type fails with ClassCastException where the result is used.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Each dependency is looked up by qualifier name and type, each with a fresh empty
        // ParametersHolder.
        val playId = module.provide(
            createKey("playId", String::class.java), ParametersHolder()
        ) as String
        // playId and feedElementId are both keyed with String::class.java, so only the qualifier
        // names "playId" and "feedElementId" keep the two lookups apart.
        val feedElementId = module.provide(
            createKey("feedElementId", String::class.java), ParametersHolder()
        ) as String
        // Types with one expected binding use an empty qualifier name, so these keys differ only
        // by class.
        val moreOptionsViewHelper = module.provide(
            createKey("", MoreOptionsViewHelper::class.java), ParametersHolder()
        ) as MoreOptionsViewHelper
        val storyBlockCompactStateProvider = module.provide(
            createKey("", StoryBlockCompactStateProvider::class.java), ParametersHolder()
        ) as StoryBlockCompactStateProvider
        // The local name storyBlockObserver holds a StoryBlockObservable and is passed to the
        // storyBlockObservable parameter.
        val storyBlockObserver = module.provide(
            createKey("", StoryBlockObservable::class.java), ParametersHolder()
        ) as StoryBlockObservable
        // Each cast with `as` throws ClassCastException if the module returns a value of another
        // type, so a wrong binding fails here, not later in the view model.
        val playerFeedElementRepository = module.provide(
            createKey("", PlayerFeedElementRepository::class.java), ParametersHolder()
        ) as PlayerFeedElementRepository
        // The tracker goes to the view model unchanged; trackingCommander below is looked up
        // separately and may be null.
        val eventTracker = module.provide(
            createKey("", EventTracker::class.java), ParametersHolder()
        ) as EventTracker
        // Flags are keyed by the boxed Boolean class; a key built from Boolean::class.java would
        // carry the primitive class and not be equal.
        val enableAutoPlayInStoryBlock = module.provide(
            createKey("STORY_BLOCK_ENABLE_AUTO_PLAY_QUALIFIER", Boolean::class.javaObjectType), ParametersHolder()
        ) as Boolean
        // The auto-pause flag is required like auto-play: it is read through provide with no
        // default. By contrast, handleAppearanceManually below uses provideOrNull and becomes
        // false when it is not bound.
        val enableAutoPauseInStoryBlock = module.provide(
            createKey("STORY_BLOCK_ENABLE_AUTO_PAUSE_QUALIFIER", Boolean::class.javaObjectType), ParametersHolder()
        ) as Boolean
        // The play/pause visibility flag is also required and is passed through as given. Its
        // argument list is split over lines only because the qualifier name is long.
        val isPlayPauseButtonVisible = module.provide(
            createKey("PLAY_PAUSE_BUTTON_IN_VIDEO_VISIBILITY_QUALIFIER", Boolean::class.javaObjectType),
            ParametersHolder()
        ) as Boolean

        // The feed element id becomes the view model's videoId.
        return VideoPlayerViewModel(
            playId = playId,
            videoId = feedElementId,
            moreOptionsViewHelper = moreOptionsViewHelper,
            storyBlockCompactStateProvider = storyBlockCompactStateProvider,
            storyBlockObservable = storyBlockObserver,
            playerFeedElementRepository = playerFeedElementRepository,
            eventTracker = eventTracker,
            enableAutoPlayInStoryBlock = enableAutoPlayInStoryBlock,
            enableAutoPauseInStoryBlock = enableAutoPauseInStoryBlock,
            isPlayPauseButtonVisible = isPlayPauseButtonVisible,
            handleAppearanceManually = module.provideOrNull(
                createKey("MANUALLY_HANDLE_STORYBLOCK_APPEARANCE_QUALIFIER", Boolean::class.javaObjectType),
                ParametersHolder()
            ) ?: false,
            playerVersion = module.provideOrNull(createKey("", VideoPlayerVersion::class.java), ParametersHolder())
                ?: VideoPlayerVersion.V1,
            trackingCommander = module.provideOrNull(createKey("", TrackingCommander::class.java), ParametersHolder()),
            fullscreenStateHolder = module.provideOrNull(createKey("", FullscreenStateHolder::class.java), ParametersHolder()),
            embedInstanceId = module.provideOrNull(createKey("embedInstanceId", String::class.java), ParametersHolder()) ?: "",
        ) as T
    }
}
