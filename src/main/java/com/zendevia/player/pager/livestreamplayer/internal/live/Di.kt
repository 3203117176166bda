/*
 * Assembles the dependency scope for one live player: livestreamLiveScope stacks liveModule's own
 * bindings with the shared player, tracking, streamer, widget, channel-connector and shopping
 * modules. liveModule mostly hands each type to a factory object that captures the module, so a
 * dependency is looked up only when that binding is first resolved, not when it is registered.
 * Bindings made with singleProvide are shared within the scope, while factoryProvide ones such as
 * TimeHelper, TrackingCommander, the load config and the message loader are rebuilt on every
 * lookup. The version argument reaches liveModule, the heart, chat and channel-connector modules,
 * the live view model factory and, reduced to a Boolean, shopping.
 */
package com.zendevia.player.pager.livestreamplayer.internal.live

import com.zendevia.analyticsevents.VideoInfo
import com.zendevia.channelconn.channelConnectorScopedModule
import com.zendevia.common.feed.FeedElement
import com.zendevia.common.feed.Streamable
import com.zendevia.common.player.LivestreamPlayerVersion
import com.zendevia.common.util.TimeHelper
import com.zendevia.di.common.createKey
import com.zendevia.di.functions.scope
import com.zendevia.di.module.DiModule
import com.zendevia.di.scope.DiScope
import com.zendevia.player.common.storyblock.StoryBlockCompactStateProvider
import com.zendevia.player.common.tracking.TrackingCommander
import com.zendevia.player.common.tracking.VideoWatchTimer
import com.zendevia.player.common.widget.giveaway.domain.GiveawayEventsRepository
import com.zendevia.player.common.widget.giveaway.domain.usecase.ObserveGiveawayUseCase
import com.zendevia.player.common.widget.link.domain.LinkEventsRepository
import com.zendevia.player.common.widget.poll.domain.PollEventsRepository
import com.zendevia.player.common.widget.poll.domain.usecase.ObservePollUseCase
import com.zendevia.player.common.widget.question.domain.QuestionEventsRepository
import com.zendevia.player.common.widget.question.domain.usecase.ObserveQuestionUseCase
import com.zendevia.player.common.widget.triviagiveaway.domain.TriviaGiveawayEventsRepository
import com.zendevia.player.common.widget.triviagiveaway.domain.usecase.ObserveTriviaGiveawayUseCase
import com.zendevia.player.pager.livestreamplayer.internal.details.domain.LivestreamDetailsRepository
import com.zendevia.player.pager.livestreamplayer.internal.eventtracking.LivestreamProgressTracker
import com.zendevia.player.pager.livestreamplayer.internal.log.LivestreamLogger
import com.zendevia.player.pager.livestreamplayer.internal.replay.data.actions.LivestreamReplayActionsApi
import com.zendevia.player.pager.livestreamplayer.internal.replay.domain.actions.LivestreamReplayActionsRepository
import com.zendevia.player.pager.livestreamplayer.internal.restream.RestreamEventRepository
import com.zendevia.player.pager.livestreamplayer.internal.restream.RestreamMessageLoader
import com.zendevia.player.pager.livestreamplayer.internal.restream.RestreamMessageRepository
import com.zendevia.player.pager.livestreamplayer.internal.sync.LivestreamSyncTimerEngine
import com.zendevia.player.pager.livestreamplayer.internal.widget.announcement.domain.AnnouncementRepository
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.data.messages.LivestreamHistoryMessagesApi
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.data.messages.LivestreamHistoryPrivateMessagesApi
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.domain.ChatMessagesRepository
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.domain.PinMessageRepository
import com.zendevia.player.pager.livestreamplayer.internal.widget.product.domain.HighlightProductEventsRepository
import com.zendevia.player.pager.livestreamplayer.internal.widget.product.domain.SoldOutProductEventsRepository
import com.zendevia.player.pager.livestreamplayer.internal.widget.product.domain.UpdateProductEventsRepository
import com.zendevia.player.pager.livestreamplayer.internal.widget.transcription.domain.TranscriptionRepository
import com.zendevia.player.pager.livestreamplayer.internal.widget.username.domain.UsernameRepository
import com.zendevia.player.pager.livestreamplayer.livestreamPlayerFeatureModule
import java.util.UUID
import com.zendevia.player.common.tracking.di.vastCommanderModule
import com.zendevia.player.pager.livestreamplayer.internal.live.streamer.streamerFeatureScopedModule
import com.zendevia.player.pager.livestreamplayer.internal.widget.announcement.announcementFeatureScopedModule
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.livestreamChatFeatureScopedModule
import com.zendevia.player.pager.livestreamplayer.internal.widget.heart.heartFeatureScopedModule
import com.zendevia.player.pager.livestreamplayer.internal.widget.username.usernameFeatureScopedModule
import com.zendevia.shopping.shoppingFeatureScopedModule

/**
 * Builds the DI scope for one live player. The version defaults to V1 and is passed on to every
 * module below that depends on it.
 */
internal fun livestreamLiveScope(
    videoId: String,
    streamableId: String,
    isRestream: Boolean,
    version: LivestreamPlayerVersion = LivestreamPlayerVersion.V1
): DiScope = scope {
    // liveModule takes streamableId before videoId, the reverse of this function's own parameters,
    // and both are Strings. Swapping them would still compile, but feedElementId would then hold
    // the video id and every lookup keyed on it would use the wrong value. The isRestream flag
    // chooses between restream and remote repositories in several factories, and version reaches
    // the live view model.
    module(liveModule(streamableId, videoId, isRestream, version))
    // Passed as a value rather than called, so unlike liveModule this module takes no per-player
    // argument and is the same for every live player.
    module(livestreamPlayerFeatureModule)
    // Also passed as a value, so tracking bindings from this module do not depend on the stream
    // ids or version given here.
    module(vastCommanderModule)

    // The streamer module is added as is, with no version, so it behaves the same for V1 and V2
    // players.
    module(streamerFeatureScopedModule)
    // The heart module is built with the version, so its bindings can differ between V1 and V2
    // players.
    module(heartFeatureScopedModule(version))
    // Added as a plain value; the username module is not told the version. liveModule still binds
    // UsernameRepository itself through its own factory.
    module(usernameFeatureScopedModule)
    // Added as a plain value with no version, like the username module. liveModule separately
    // binds AnnouncementRepository through its own factory.
    module(announcementFeatureScopedModule)

    // The chat module gets the version. The ChatMessagesRepository it relies on is bound in
    // liveModule, whose factory looks up the device id and feedElementId each time it runs.
    module(livestreamChatFeatureScopedModule(version))

    // The channel connector is built with the version, and the chat repository factory resolves
    // its chat and pin data sources from this scope.
    module(channelConnectorScopedModule(version))

    // Shopping gets a Boolean instead of the version: true only for V2, so V1 gets false.
    module(shoppingFeatureScopedModule(version == LivestreamPlayerVersion.V2))
}

/**
 * The live scope's own bindings, from the internal/live factories: the feed element and its ids,
 * the live view model, the restream switches (isRestream picks the replay-action-driven
 * repositories), the sync engine (started here, so buffered events are released) and the details
 * API the widgets read.
 */
internal fun liveModule(
    streamableId: String,
    videoId: String,
    isRestream: Boolean,
    version: LivestreamPlayerVersion,
): DiModule.() -> Unit = {
    val module: DiModule = this
    // One play id per scope, shared by everything that resolves it here.
    singleProvide<String>("playId") { UUID.randomUUID().toString() }
    singleProvide(String::class.java, "feedElementId", StreamableIdParameter(streamableId))
    singleProvide(String::class.java, "feedElementVideoId", VideoIdParameter(videoId))
    singleProvide<Boolean>("LIVESTREAM_IS_REPLAY_QUALIFIER") { false }
    singleProvide<Boolean>("isInCompactStoryBlockQualifier") {
        // Read inside the provider, so the compact-view state is taken when this Boolean is first
        // resolved. As a single binding, later lookups reuse that first value. liveModule itself
        // registers no StoryBlockCompactStateProvider, so this lookup only succeeds if another
        // module in the scope binds one.
        provide<StoryBlockCompactStateProvider>().isInCompactStoryBlockView()
    }
    singleProvide(FeedElement::class.java, "", FeedElementFactory(module, streamableId))
    singleProvide(Streamable::class.java, "", StreamableFactory(module, streamableId))
    singleProvide(VideoInfo::class.java, "", LivestreamVideoInfoFactory(module))
    singleProvide(LivestreamLogger::class.java, "", LivestreamLoggerFactory)
    factoryProvide(TimeHelper::class.java, "", TimeHelperFactory)
    factoryProvide(TrackingCommander::class.java, "", TrackingCommanderFactory(module, videoId))
    singleProvide(VideoWatchTimer::class.java, "", VideoWatchTimerFactory)
    singleProvide(LivestreamProgressTracker::class.java, "", LivestreamProgressTrackerFactory(module))
    singleProvide(LivestreamDetailsRepository::class.java, "", LivestreamDetailsRepositoryFactory(module))
    singleProvide(UsernameRepository::class.java, "", UsernameRepositoryFactory(module))
    singleProvide(AnnouncementRepository::class.java, "", AnnouncementRepositoryFactory(module))
    singleProvide(ChatMessagesRepository::class.java, "", ChatMessagesRepositoryFactory(module))
    singleProvide(UpdateProductEventsRepository::class.java, "", UpdateProductEventsRepositoryFactory(module))
    singleProvide(SoldOutProductEventsRepository::class.java, "", SoldOutProductEventsRepositoryFactory(module))
    singleProvide(
        HighlightProductEventsRepository::class.java,
        "HIGHLIGHT_PRODUCT_EVENTS_REPOSITORY",
        HighlightProductEventsRepositoryFactory(isRestream, module),
    )
    singleProvide(
        HighlightProductEventsRepository::class.java,
        "HIGHLIGHT_PRODUCT_EVENTS_REPLAY_REPOSITORY",
        HighlightProductEventsReplayFactory(module),
    )
    singleProvide(PollEventsRepository::class.java, "", PollEventsRepositoryFactory(module))
    singleProvide(ObservePollUseCase::class.java, "", ObservePollUseCaseFactory(module))
    singleProvide(QuestionEventsRepository::class.java, "", QuestionEventsRepositoryFactory(isRestream, module))
    singleProvide(ObserveQuestionUseCase::class.java, "", ObserveQuestionUseCaseFactory(module))
    singleProvide(GiveawayEventsRepository::class.java, "", LivestreamGiveawayEventsRepositoryFactory(module))
    singleProvide(ObserveGiveawayUseCase::class.java, "", ObserveGiveawayUseCaseFactory(module))
    // Restream only: null for a live stream.
    singleProvide<GiveawayEventsRepository?>(
        "GIVEAWAY_EVENTS_RESTREAM_REPOSITORY",
        RestreamGiveawayEventsRepositoryFactory(isRestream, module),
    )
    singleProvide(TriviaGiveawayEventsRepository::class.java, "", LiveTriviaGiveawayEventsRepositoryFactory(module))
    singleProvide(ObserveTriviaGiveawayUseCase::class.java, "", ObserveTriviaGiveawayUseCaseFactory(module))
    singleProvide<TriviaGiveawayEventsRepository?>(
        "TRIVIAL_GIVEAWAY_EVENTS_RESTREAM_REPOSITORY",
        RestreamTriviaGiveawayEventsRepositoryFactory(isRestream, module),
    )
    singleProvide(LinkEventsRepository::class.java, "", LinkEventsRepositoryFactory(isRestream, module))
    singleProvide<PinMessageRepository?>(
        "PIN_MESSAGE_EVENTS_RESTREAM_REPOSITORY",
        PinMessageRepositoryFactory(isRestream, module),
    )
    // Restream: replay actions and the chat history loader behind the restream repositories.
    singleProvide(LivestreamReplayActionsApi::class.java, "", LivestreamReplayActionsApiFactory(module))
    singleProvide(
        LivestreamReplayActionsRepository::class.java,
        "",
        LivestreamReplayActionsRepositoryFactory(module),
    )
    singleProvide(RestreamEventRepository::class.java, "", RestreamEventRepositoryFactory(module))
    singleProvide(LivestreamHistoryMessagesApi::class.java, "", LivestreamHistoryMessagesApiFactory(module))
    singleProvide(
        LivestreamHistoryPrivateMessagesApi::class.java,
        "",
        LivestreamHistoryPrivateMessagesApiFactory(module),
    )
    factoryProvide(RestreamMessageLoader.LoadConfig::class.java, "", RestreamLoadConfigFactory)
    factoryProvide(RestreamMessageLoader::class.java, "", RestreamMessageLoaderFactory(module))
    singleProvide(RestreamMessageRepository::class.java, "", RestreamMessageRepositoryFactory(module))
    // The sync engine runs from the start of the scope; its tick releases the buffered events.
    singleProvide<LivestreamSyncTimerEngine> { LivestreamSyncTimerEngine().apply { start(basePtsMs = 0L) } }
    singleProvide(TranscriptionRepository::class.java, "", TranscriptionRepositoryFactory(module))
    factories[createKey("", LiveViewModel::class.java)] = LiveViewModelFactoryProvider(module, version)
}
