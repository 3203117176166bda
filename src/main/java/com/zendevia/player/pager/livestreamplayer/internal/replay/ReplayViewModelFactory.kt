/*
 * Builds the replay ViewModel for an AndroidX ViewModelProvider. Each create call resolves every
 * dependency from the DI module, one key per dependency, and passes the results positionally to
 * ReplayViewModel. Most keys use an empty qualifier. The embed instance id, the highlight product
 * events repository and both Boolean flags are looked up under named qualifiers.
 */
package com.zendevia.player.pager.livestreamplayer.internal.replay

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.zendevia.common.feed.Streamable
import com.zendevia.common.util.TimeHelper
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.module.DiModule
import com.zendevia.feed.fullscreen.FullscreenStateHolder
import com.zendevia.player.common.PlayerSharedViewModel
import com.zendevia.player.common.pip.PipObservable
import com.zendevia.player.common.storyblock.StoryBlockCompactStateProvider
import com.zendevia.player.common.storyblock.StoryBlockObservable
import com.zendevia.player.common.tracking.TrackingCommander
import com.zendevia.player.pager.livestreamplayer.internal.details.domain.LivestreamDetailsRepository
import com.zendevia.player.pager.livestreamplayer.internal.eventtracking.LivestreamEventPayloadBuilder
import com.zendevia.player.pager.livestreamplayer.internal.log.LivestreamLogger
import com.zendevia.player.pager.livestreamplayer.internal.replay.domain.usecase.LoadReplayCachesUseCase
import com.zendevia.player.pager.livestreamplayer.internal.replay.domain.usecase.ProceedReplayEventsPositionUseCase
import com.zendevia.player.pager.livestreamplayer.internal.replay.domain.usecase.ResetReplayEventsToPositionUseCase
import com.zendevia.player.pager.livestreamplayer.internal.widget.product.domain.HighlightProductEventsRepository

class ReplayViewModelFactory(
    private val paramsHolder: ParametersHolder,
    private val module: DiModule,
): ViewModelProvider.Factory {
    /**
     * Every call repeats all lookups, each with a new empty ParametersHolder. Whether two view
     * models share instances depends on how the module binds each key. If any lookup throws,
     * create stops at that point and no view model is built.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // A String alone does not single out one binding. The qualifier embedInstanceId is what
        // separates this value from any other String the module may hold.
        val embedInstanceId = module.provide<String>(
            createKey("embedInstanceId", String::class.java), ParametersHolder()
        )

        // This lookup uses the same empty-qualifier Streamable key as the replay announcement
        // repository provider, so both get whatever the module binds there.
        val streamable = module.provide<Streamable>(createKey("", Streamable::class.java), ParametersHolder())

        val loadReplayCachesUseCase =
            module.provide<LoadReplayCachesUseCase>(createKey("", LoadReplayCachesUseCase::class.java), ParametersHolder())

        val proceedReplayEventsPositionUseCase =
            module.provide<ProceedReplayEventsPositionUseCase>(
                createKey("", ProceedReplayEventsPositionUseCase::class.java), ParametersHolder()
            )

        val resetEventsToPositionUseCase =
            module.provide<ResetReplayEventsToPositionUseCase>(
                createKey("", ResetReplayEventsToPositionUseCase::class.java), ParametersHolder()
            )

        // This key carries a named qualifier, so the lookup does not use the empty-qualifier key
        // for this class.
        val highlightProductEventsRepository =
            module.provide<HighlightProductEventsRepository>(
                createKey("HIGHLIGHT_PRODUCT_EVENTS_REPOSITORY", HighlightProductEventsRepository::class.java),
                ParametersHolder()
            )

        val livestreamLogger: LivestreamLogger =
            module.provide<LivestreamLogger>(createKey("", LivestreamLogger::class.java), ParametersHolder())

        // This value is referenced directly rather than resolved through module.provide, so it
        // cannot be replaced through the module.
        val eventPayloadBuilder = LivestreamEventPayloadBuilder

        val timeHelper: TimeHelper = module.provide<TimeHelper>(createKey("", TimeHelper::class.java), ParametersHolder())

        val storyBlockCompactStateProvider = module.provide<StoryBlockCompactStateProvider>(
            createKey("", StoryBlockCompactStateProvider::class.java), ParametersHolder()
        )

        val storyBlockObservable =
            module.provide<StoryBlockObservable>(createKey("", StoryBlockObservable::class.java), ParametersHolder())

        val detailsRepository = module.provide<LivestreamDetailsRepository>(
            createKey("", LivestreamDetailsRepository::class.java), ParametersHolder()
        )

        val pipObservable = module.provide<PipObservable>(createKey("", PipObservable::class.java), ParametersHolder())

        // Boolean::class.javaObjectType gives the boxed java.lang.Boolean class, whereas
        // Boolean::class.java would give primitive boolean. The key is therefore built with the
        // boxed class.
        val isAutoPlayEnabled =
            module.provide<Boolean>(
                createKey("STORY_BLOCK_ENABLE_AUTO_PLAY_QUALIFIER", Boolean::class.javaObjectType),
                ParametersHolder()
            )

        // Both flags have the Boolean type and differ only by qualifier. Exchanging the two
        // qualifier strings would still compile, but each value would reach the other parameter.
        val manuallyHandleStoryBlockAppearance =
            module.provide<Boolean>(
                createKey("MANUALLY_HANDLE_STORYBLOCK_APPEARANCE_QUALIFIER", Boolean::class.javaObjectType),
                ParametersHolder()
            )

        val playerSharedViewModel = module.provide<PlayerSharedViewModel>(
            createKey("", PlayerSharedViewModel::class.java), ParametersHolder()
        )

        val fullscreenStateHolder =
            module.provide<FullscreenStateHolder>(createKey("", FullscreenStateHolder::class.java), ParametersHolder())

        val trackingCommander =
            module.provide<TrackingCommander>(createKey("", TrackingCommander::class.java), ParametersHolder())

        // Arguments are positional and must follow ReplayViewModel's constructor order. The two
        // adjacent Booleans could be swapped without a compile error. The cast to T is unchecked
        // and modelClass is never compared, so a request for another class only fails where the
        // result is used as that class.
        @Suppress("UNCHECKED_CAST")
        return ReplayViewModel(
            embedInstanceId,
            streamable,
            loadReplayCachesUseCase,
            proceedReplayEventsPositionUseCase,
            resetEventsToPositionUseCase,
            highlightProductEventsRepository,
            livestreamLogger,
            eventPayloadBuilder,
            timeHelper,
            storyBlockCompactStateProvider,
            storyBlockObservable,
            detailsRepository,
            pipObservable,
            isAutoPlayEnabled,
            manuallyHandleStoryBlockAppearance,
            playerSharedViewModel,
            fullscreenStateHolder,
            trackingCommander,
        ) as T
    }
}
