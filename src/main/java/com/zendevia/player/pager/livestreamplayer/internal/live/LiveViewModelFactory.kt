/*
 * Builds the livestream player's LiveViewModel for the androidx ViewModelProvider and pulls almost
 * every collaborator out of a DiModule. Nothing is resolved when the factory is constructed. Each
 * call to create asks the module for 29 bindings by type and qualifier, then passes them with the
 * player version to the LiveViewModel constructor. The module must therefore hold every one of
 * these bindings before the ViewModelProvider first needs the view model.
 */
package com.zendevia.player.pager.livestreamplayer.internal.live

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.zendevia.analyticsevents.HostAppAnalyticsReporter
import com.zendevia.analyticsevents.VideoInfo
import com.zendevia.channelconn.LivestreamWebSocketController
import com.zendevia.channelconn.status.LivestreamStatusDataSource
import com.zendevia.common.NetworkMonitor
import com.zendevia.common.feed.Streamable
import com.zendevia.common.player.LivestreamPlayerVersion
import com.zendevia.common.util.TimeHelper
import com.zendevia.di.common.createKey
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.module.DiModule
import com.zendevia.feed.fullscreen.FullscreenStateHolder
import com.zendevia.player.common.AudioStateObservable
import com.zendevia.player.common.PlayerSharedViewModel
import com.zendevia.player.common.pip.PipObservable
import com.zendevia.player.common.storyblock.StoryBlockCompactStateProvider
import com.zendevia.player.common.storyblock.StoryBlockEnteredLivestreamController
import com.zendevia.player.common.storyblock.StoryBlockObservable
import com.zendevia.player.common.tracking.TrackingCommander
import com.zendevia.player.common.widget.poll.domain.usecase.ObservePollUseCase
import com.zendevia.player.common.widget.question.domain.usecase.ObserveQuestionUseCase
import com.zendevia.player.common.widget.subtitle.SubtitleHelper
import com.zendevia.player.pager.livestreamplayer.internal.eventtracking.LivestreamEventPayloadBuilder
import com.zendevia.player.pager.livestreamplayer.internal.eventtracking.LivestreamProgressTracker
import com.zendevia.player.pager.livestreamplayer.internal.live.streamer.domain.ActiveStreamersRepository
import com.zendevia.player.pager.livestreamplayer.internal.log.LivestreamLogger
import com.zendevia.player.pager.livestreamplayer.internal.restream.RestreamEventRepository
import com.zendevia.player.pager.livestreamplayer.internal.widget.product.domain.HighlightProductEventsRepository
import com.zendevia.player.pager.livestreamplayer.internal.widget.product.domain.SoldOutProductEventsRepository
import com.zendevia.player.pager.livestreamplayer.internal.widget.product.domain.UpdateProductEventsRepository
import com.zendevia.player.pager.livestreamplayer.internal.widget.username.domain.UsernameRepository
import com.zendevia.viewoptions.LogoConfig

/**
 * The unchecked-cast warning is suppressed because create has to return the caller's generic T
 * while it builds a concrete LiveViewModel. The version and module are kept so they can be used at
 * creation time.
 */
@Suppress("UNCHECKED_CAST")
internal class LiveViewModelFactory(
    private val paramsHolder: ParametersHolder,
    private val module: com.zendevia.di.module.DiModule,
    private val version: LivestreamPlayerVersion
) : ViewModelProvider.Factory {
    /**
     * modelClass is never read, so every request returns a new LiveViewModel whatever class was
     * asked for. Keeping one instance per owner is left to the ViewModelProvider and its
     * ViewModelStore.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Arguments are positional and must stay in the order of LiveViewModel's constructor, so
        // adding or reordering a dependency means editing both together. Each lookup gets its own
        // new ParametersHolder. The named qualifiers HIGHLIGHT_PRODUCT_EVENTS_REPOSITORY,
        // embedInstanceId and PLAYER_HIDE_TAP_TO_ENTER_LIVESTREAM_QUALIFIER select specific
        // bindings. The Boolean key uses javaObjectType, which gives java.lang.Boolean instead of
        // the primitive boolean class that Boolean::class.java returns, so it has to match the
        // class the binding was registered under. LivestreamEventPayloadBuilder is a Kotlin object
        // passed directly, not resolved from the module.
        return LiveViewModel(
            version,
            module.provide(createKey("", Streamable::class.java), ParametersHolder()),
            module.provide(createKey("", VideoInfo::class.java), ParametersHolder()),
            module.provide(createKey("", PlayerSharedViewModel::class.java), ParametersHolder()),
            module.provide(createKey("", LivestreamStatusDataSource::class.java), ParametersHolder()),
            module.provide(createKey("", LivestreamWebSocketController::class.java), ParametersHolder()),
            module.provide(createKey("", UpdateProductEventsRepository::class.java), ParametersHolder()),
            module.provide(createKey("", ActiveStreamersRepository::class.java), ParametersHolder()),
            module.provide(createKey("", UsernameRepository::class.java), ParametersHolder()),
            module.provide(createKey("", SoldOutProductEventsRepository::class.java), ParametersHolder()),
            module.provide(createKey("HIGHLIGHT_PRODUCT_EVENTS_REPOSITORY", HighlightProductEventsRepository::class.java), ParametersHolder()),
            module.provide(createKey("", LivestreamLogger::class.java), ParametersHolder()),
            LivestreamEventPayloadBuilder,
            module.provide(createKey("", TimeHelper::class.java), ParametersHolder()),
            module.provide(createKey("", HostAppAnalyticsReporter::class.java), ParametersHolder()),
            module.provide(createKey("", SubtitleHelper::class.java), ParametersHolder()),
            module.provide(createKey("", StoryBlockCompactStateProvider::class.java), ParametersHolder()),
            module.provide(createKey("", StoryBlockObservable::class.java), ParametersHolder()),
            module.provide(createKey("", FullscreenStateHolder::class.java), ParametersHolder()),
            module.provide(createKey("", StoryBlockEnteredLivestreamController::class.java), ParametersHolder()),
            module.provide(createKey("", AudioStateObservable::class.java), ParametersHolder()),
            module.provide(createKey("", PipObservable::class.java), ParametersHolder()),
            module.provide(createKey("embedInstanceId", String::class.java), ParametersHolder()),
            module.provide(createKey("", LogoConfig::class.java), ParametersHolder()),
            module.provide(createKey("", ObservePollUseCase::class.java), ParametersHolder()),
            module.provide(createKey("", ObserveQuestionUseCase::class.java), ParametersHolder()),
            module.provide(createKey("", NetworkMonitor::class.java), ParametersHolder()),
            module.provide(createKey("PLAYER_HIDE_TAP_TO_ENTER_LIVESTREAM_QUALIFIER", Boolean::class.javaObjectType), ParametersHolder()),
            module.provide(createKey("", RestreamEventRepository::class.java), ParametersHolder()),
            module.provide(createKey("", TrackingCommander::class.java), ParametersHolder()),
            module.provide(createKey("", LivestreamProgressTracker::class.java), ParametersHolder())
        ) as T
    }
}
