/*
 * Assembles the dependency scope for watching a livestream replay. livestreamReplayScope installs
 * the replay's own module first, then the shared player, tracking, username, announcement and chat
 * modules. The channel connector is added only when replay messaging is on, and shopping comes
 * last. livestreamReplayModule registers its bindings by type plus qualifier string, and many
 * providers are handed the module itself so they can look up their own dependencies from it. The
 * ids and flags are captured from the arguments, which ties each scope to one streamable and one
 * video. The replay view model goes straight into the factories map instead of through
 * singleProvide or factoryProvide.
 */
package com.zendevia.player.pager.livestreamplayer.internal.replay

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
import com.zendevia.player.common.tracking.TrackingCommander
import com.zendevia.player.common.tracking.VideoWatchTimer
import com.zendevia.player.common.widget.giveaway.domain.GiveawayEventsRepository
import com.zendevia.player.common.widget.giveaway.domain.usecase.ObserveGiveawayUseCase
import com.zendevia.player.common.widget.link.domain.LinkEventsRepository
import com.zendevia.player.common.widget.link.domain.usecase.ObserveLinkUseCase
import com.zendevia.player.common.widget.poll.domain.PollEventsRepository
import com.zendevia.player.common.widget.poll.domain.usecase.ObservePollUseCase
import com.zendevia.player.common.widget.question.domain.QuestionEventsRepository
import com.zendevia.player.common.widget.question.domain.usecase.ObserveQuestionUseCase
import com.zendevia.player.common.widget.triviagiveaway.domain.TriviaGiveawayEventsRepository
import com.zendevia.player.common.widget.triviagiveaway.domain.usecase.ObserveTriviaGiveawayUseCase
import com.zendevia.player.pager.livestreamplayer.internal.details.domain.LivestreamDetailsRepository
import com.zendevia.player.pager.livestreamplayer.internal.live.ObserveGiveawayUseCaseFactory
import com.zendevia.player.pager.livestreamplayer.internal.live.ObservePollUseCaseFactory
import com.zendevia.player.pager.livestreamplayer.internal.live.ObserveTriviaGiveawayUseCaseFactory
import com.zendevia.player.pager.livestreamplayer.internal.log.LivestreamLogger
import com.zendevia.player.pager.livestreamplayer.internal.replay.data.actions.LivestreamReplayActionsApi
import com.zendevia.player.pager.livestreamplayer.internal.replay.data.messages.LivestreamReplayMessagesApi
import com.zendevia.player.pager.livestreamplayer.internal.replay.data.messages.LivestreamReplayPrivateMessagesApi
import com.zendevia.player.pager.livestreamplayer.internal.replay.domain.actions.LivestreamReplayActionsRepository
import com.zendevia.player.pager.livestreamplayer.internal.replay.domain.messages.LivestreamReplayMessagesRepository
import com.zendevia.player.pager.livestreamplayer.internal.replay.domain.usecase.LoadReplayCachesUseCase
import com.zendevia.player.pager.livestreamplayer.internal.replay.domain.usecase.ProceedReplayEventsPositionUseCase
import com.zendevia.player.pager.livestreamplayer.internal.replay.domain.usecase.ResetReplayEventsToPositionUseCase
import com.zendevia.player.pager.livestreamplayer.internal.widget.announcement.domain.AnnouncementRepository
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.domain.ChatMessagesRepository
import com.zendevia.player.pager.livestreamplayer.internal.widget.product.domain.HighlightProductEventsRepository
import com.zendevia.player.pager.livestreamplayer.internal.widget.product.domain.SoldOutProductEventsRepository
import com.zendevia.player.pager.livestreamplayer.internal.widget.username.domain.UsernameRepository
import com.zendevia.player.common.tracking.di.vastCommanderModule
import com.zendevia.player.pager.livestreamplayer.internal.widget.announcement.announcementFeatureScopedModule
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.livestreamChatFeatureScopedModule
import com.zendevia.player.pager.livestreamplayer.internal.widget.username.usernameFeatureScopedModule
import com.zendevia.player.pager.livestreamplayer.livestreamPlayerFeatureModule
import com.zendevia.shopping.shoppingFeatureScopedModule

/**
 * The shopping module gets true only for V2. Because the default is V1, callers that omit version
 * get false.
 */
fun livestreamReplayScope(
    videoId: String,
    streamableId: String,
    version: LivestreamPlayerVersion = LivestreamPlayerVersion.V1,
    isReplayMessagingEnabled: Boolean = false,
    isDisplayChatInReplay: Boolean = false,
): DiScope = scope {
    // The argument order here is streamableId, then videoId, which is the reverse of this
    // function's own parameters. Both are Strings, so swapping them would compile and would
    // silently bind the video id to "feedElementId". Both flags go in as well, and inside the
    // module they reach the chat and username repository providers.
    module(livestreamReplayModule(streamableId, videoId, isReplayMessagingEnabled, isDisplayChatInReplay))
    // The shared player feature bindings are added to every replay, whatever the version or flags.
    module(livestreamPlayerFeatureModule)
    // Messaging in a replay sends through the livestream channel.
    if (isReplayMessagingEnabled) module(channelConnectorScopedModule(version))
    // Added unconditionally. The trailer scope uses this same module to get the
    // VastCommanderFactory that its TrackingCommander is built from.
    module(vastCommanderModule)
    // Added even when replay messaging is off. UsernameRepositoryFactory in the replay module
    // still receives isReplayMessagingEnabled.
    module(usernameFeatureScopedModule)
    // Added for every replay, with no version or flag passed in.
    module(announcementFeatureScopedModule)
    // The version is passed through unchanged here, while shopping below reduces it to a Boolean.
    // ChatMessagesRepository itself is bound in the replay module through
    // ReplayChatMessagesRepositoryProvider.
    module(livestreamChatFeatureScopedModule(version))
    // The test is an equality check, so every version other than V2 yields false, not just V1.
    module(shoppingFeatureScopedModule(version == LivestreamPlayerVersion.V2))
}

/**
 * The replay scope's own bindings, from the internal/replay providers: the feed element and its
 * ids, the replay actions and messages (cached, then replayed by position), the details API, the
 * replayed interaction repositories and the replay view model. The two flags are the livestream's
 * replay messaging and chat-in-replay settings.
 */
internal fun livestreamReplayModule(
    streamableId: String,
    videoId: String,
    isReplayMessagingEnabled: Boolean = false,
    isDisplayChatInReplay: Boolean = false,
): DiModule.() -> Unit = {
    val module: DiModule = this
    singleProvide(String::class.java, "feedElementId", StreamableIdProvider(streamableId))
    singleProvide(String::class.java, "feedElementVideoId", VideoIdProvider(videoId))
    singleProvide(Boolean::class.javaObjectType, LIVESTREAM_IS_REPLAY_QUALIFIER, ReplayTrueProvider)
    singleProvide<Boolean>("REPLAY_MESSAGING_ENABLED_QUALIFIER") { isReplayMessagingEnabled }
    singleProvide<Boolean>("DISPLAY_CHAT_IN_REPLAY_QUALIFIER") { isDisplayChatInReplay }
    singleProvide(FeedElement::class.java, "", ReplayFeedElementProvider(module, streamableId))
    singleProvide(Streamable::class.java, "", ReplayStreamableProvider(module, streamableId))
    singleProvide(VideoInfo::class.java, "", ReplayVideoInfoProvider(module))
    singleProvide(LivestreamLogger::class.java, "", ReplayLivestreamLoggerProvider)
    factoryProvide(TimeHelper::class.java, "", ReplayTimeHelperProvider)
    factoryProvide(TrackingCommander::class.java, "", ReplayTrackingCommanderProvider(module, videoId))
    singleProvide(VideoWatchTimer::class.java, "", ReplayVideoWatchTimerFactory)
    singleProvide(LivestreamDetailsRepository::class.java, "", ReplayLivestreamDetailsRepositoryProvider(module))
    singleProvide(LivestreamReplayActionsApi::class.java, "", ReplayLivestreamActionsApiProvider(module))
    singleProvide(
        LivestreamReplayActionsRepository::class.java,
        "",
        LivestreamReplayActionsRepositoryProvider(module),
    )
    singleProvide(LivestreamReplayMessagesApi::class.java, "", LivestreamReplayMessagesApiProvider(module))
    singleProvide(LivestreamReplayPrivateMessagesApi::class.java, "", ReplayPrivateMessagesApiProvider(module))
    singleProvide(LivestreamReplayMessagesRepository::class.java, "", ReplayMessagesRepositoryProvider(module))
    singleProvide(LoadReplayCachesUseCase::class.java, "", ReplayLoadCachesUseCaseProvider(module))
    singleProvide(ProceedReplayEventsPositionUseCase::class.java, "", ReplayProceedPositionUseCaseProvider(module))
    singleProvide(ResetReplayEventsToPositionUseCase::class.java, "", ReplayResetUseCaseProvider(module))
    singleProvide(
        ChatMessagesRepository::class.java,
        "",
        ReplayChatMessagesRepositoryProvider(isReplayMessagingEnabled, module),
    )
    singleProvide(UsernameRepository::class.java, "", UsernameRepositoryFactory(isReplayMessagingEnabled, module))
    singleProvide(AnnouncementRepository::class.java, "", ReplayAnnouncementRepositoryProvider(module))
    singleProvide(
        HighlightProductEventsRepository::class.java,
        "HIGHLIGHT_PRODUCT_EVENTS_REPOSITORY",
        ReplayHighlightProductEventsRepositoryProvider(module),
    )
    singleProvide(SoldOutProductEventsRepository::class.java, "", ReplaySoldOutProductEventsRepositoryProvider(module))
    singleProvide(PollEventsRepository::class.java, "", ReplayPollEventsRepositoryProvider(module))
    singleProvide(ObservePollUseCase::class.java, "", ObservePollUseCaseFactory(module))
    singleProvide(QuestionEventsRepository::class.java, "", ReplayQuestionEventsRepositoryProvider(module))
    singleProvide(ObserveQuestionUseCase::class.java, "", ReplayObserveQuestionUseCaseProvider(module))
    singleProvide(GiveawayEventsRepository::class.java, "", ReplayGiveawayEventsRepositoryProvider(module))
    singleProvide(ObserveGiveawayUseCase::class.java, "", ObserveGiveawayUseCaseFactory(module))
    singleProvide(
        TriviaGiveawayEventsRepository::class.java,
        "",
        ReplayTriviaGiveawayEventsRepositoryProvider(module),
    )
    singleProvide(ObserveTriviaGiveawayUseCase::class.java, "", ObserveTriviaGiveawayUseCaseFactory(module))
    singleProvide(LinkEventsRepository::class.java, "", ReplayLinkEventsRepositoryProvider(module))
    singleProvide(ObserveLinkUseCase::class.java, "", ReplayObserveLinkUseCaseProvider(module))
    factories[createKey("", ReplayViewModel::class.java)] = ReplayViewModelFactoryProvider(module)
}

/**
 * This qualifier names the Boolean binding that the replay module fills from ReplayTrueProvider.
 * It is registered under Boolean::class.javaObjectType, the boxed java.lang.Boolean, which is also
 * how the trailer scope keys its Boolean lookups.
 */
const val LIVESTREAM_IS_REPLAY_QUALIFIER: String = "LIVESTREAM_IS_REPLAY_QUALIFIER"
