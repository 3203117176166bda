/*
 * Wires the dependency graph for one livestream page. LivestreamLiveScopeModule is invoked with a
 * DiModule and registers provider objects keyed by class and qualifier string. Each provider
 * resolves its own dependencies from the Scope passed to its invoke. streamableId fixes which
 * FeedElement is fetched, and StreamableProvider maps that element into the Streamable read by
 * VideoInfoProvider and the view model. isRestream decides, for pins, questions, giveaways, trivia
 * giveaways, links and highlighted products, whether the shared RestreamMessageRepository or a
 * remote repository is returned. createLiveViewModel collects many of these bindings by qualifier,
 * so its qualifier strings must match the registrations exactly.
 */
package com.zendevia.player.pager.livestreamplayer.internal.live

import com.zendevia.analyticsevents.VideoInfo
import com.zendevia.common.feed.FeedElement
import com.zendevia.common.feed.Livestream
import com.zendevia.common.feed.Streamable
import com.zendevia.common.player.LivestreamPlayerVersion
import com.zendevia.common.util.TimeHelper
import com.zendevia.di.common.createKey
import com.zendevia.di.module.DiModule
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

/**
 * Ignores the scope and returns the streamableId captured at registration. Under "feedElementId"
 * it is the id read by createLiveViewModel and by the LoadConfig provider.
 */
private class FeedElementIdProvider(private val streamableId: String) : (Scope) -> String {
    override fun invoke(scope: Scope): String {
        return streamableId
    }
}

/**
 * Returns the module's fixed videoId, read back under "feedElementVideoId" when the view model is
 * built.
 */
private class FeedElementVideoIdProvider(private val videoId: String) : (Scope) -> String {
    override fun invoke(scope: Scope): String {
        return videoId
    }
}

/**
 * Turns the scope's FeedElement into a Streamable through LivestreamFeedElementMapper, using the
 * feed element id captured at registration.
 */
private class StreamableProvider(
    private val scope: Scope,
    private val feedElementId: String
) : (Scope) -> Streamable {
    override fun invoke(scope: Scope): Streamable {
        // This FeedElement is the one FeedElementProvider fetches from FeedElementRepository by
        // the same streamableId.
        val feedElement = scope.get<FeedElement>("")
        val feedElementId = this@StreamableProvider.feedElementId

        // If the lookup yields null, requireNotNull throws IllegalArgumentException here, so a
        // missing feed element becomes a failure while resolving the Streamable.
        requireNotNull(feedElement)
        // The module constructs this provider with streamableId, so the id passed to the mapper
        // equals the "feedElementId" binding.
        return LivestreamFeedElementMapper(feedElement).convertFeedElement(feedElementId)
    }
}

/**
 * The Streamable is cast to Livestream, so a ClassCastException follows if any other Streamable
 * type is bound. The video type comes from the livestream's own isReStreamEvent flag, not from the
 * module's constructor flag.
 */
private class VideoInfoProvider(private val scope: Scope) : (Scope) -> VideoInfo {
    override fun invoke(scope: Scope): VideoInfo {
        // The Streamable bound under the empty qualifier is the one StreamableProvider maps from
        // the feed element.
        val livestream = scope.get<Streamable>("") as Livestream

        // Example: a livestream whose isReStreamEvent is true yields VideoInfo(videoId, RESTREAM),
        // and one whose flag is false yields VideoInfo(videoId, LIVESTREAM).
        val type = if (livestream.isReStreamEvent) VideoInfo.VideoType.RESTREAM else VideoInfo.VideoType.LIVESTREAM
        return VideoInfo(livestream.videoId, type)
    }
}

/**
 * Builds LiveViewModel by resolving every dependency from the scope under the qualifier its
 * registration uses, including spelling and case. Only version comes from outside the scope, and a
 * new GiveawayTimeEstimator is constructed on every call.
 */
private fun createLiveViewModel(scope: Scope, version: LivestreamPlayerVersion): LiveViewModel {
    val feedElementId = scope.get<String>("feedElementId")
    val feedElementVideoId = scope.get<String>("feedElementVideoId")
    // In this module the value is always false, because IsReplayQualifierProvider returns a
    // constant.
    val isReplay = scope.get<Boolean>("LIVESTREAM_IS_REPLAY_QUALIFIER")
    val streamable = scope.get<Streamable>("")
    val giveawayEventsRestreamRepository =
        scope.get<GiveawayEventsRepository>("GIVEAWAY_EVENTS_RESTREAM_REPOSITORY")
    val triviaGiveawayEventsRestreamRepository =
        scope.get<TriviaGiveawayEventsRepository>("TRIVIAL_GIVEAWAY_EVENTS_RESTREAM_REPOSITORY")
    // Always false here, because IsInCompactStoryBlockProvider returns a constant.
    val isInCompactStoryBlock = scope.get<Boolean>("isInCompactStoryBlockQualifier")
    val usernameRepository = scope.get<UsernameRepository>("")
    val announcementRepository = scope.get<AnnouncementRepository>("")
    val replayActionsRepository = scope.get<LivestreamReplayActionsRepository>("")
    // Two HighlightProductEventsRepository bindings are told apart only by qualifier. This one
    // switches on isRestream, and the next one comes from
    // HighlightProductEventsReplayRepositoryProvider.
    val highlightProductRepository =
        scope.get<HighlightProductEventsRepository>("HIGHLIGHT_PRODUCT_EVENTS_REPOSITORY")
    val highlightProductReplayRepository =
        scope.get<HighlightProductEventsRepository>("HIGHLIGHT_PRODUCT_EVENTS_REPLAY_REPOSITORY")
    val soldOutProductRepository = scope.get<SoldOutProductEventsRepository>("")
    val syncTimerEngine = scope.get<LivestreamSyncTimerEngine>("")
    // Resolves to the RestreamMessageRepository when the module was built with isRestream true,
    // otherwise to a RemotePinMessageRepository.
    val pinMessageEventsRestreamRepository =
        scope.get<PinMessageRepository>("PIN_MESSAGE_EVENTS_RESTREAM_REPOSITORY")
    // TimeHelper is registered with factoryProvide, and its provider builds a new instance each
    // time it runs.
    val timeHelper = scope.get<TimeHelper>("")
    val restreamEventRepository = scope.get<RestreamEventRepository>("")

    return LiveViewModel(
        feedElementId = feedElementId,
        feedElementVideoId = feedElementVideoId,
        isReplay = isReplay,
        restreamEventRepository = restreamEventRepository,
        streamable = streamable,
        giveawayEventsRestreamRepository = giveawayEventsRestreamRepository,
        triviaGiveawayEventsRestreamRepository = triviaGiveawayEventsRestreamRepository,
        isInCompactStoryBlock = isInCompactStoryBlock,
        usernameRepository = usernameRepository,
        announcementRepository = announcementRepository,
        replayActionsRepository = replayActionsRepository,
        highlightProductRepository = highlightProductRepository,
        highlightProductReplayRepository = highlightProductReplayRepository,
        soldOutProductRepository = soldOutProductRepository,
        livestreamSyncTimerEngine = syncTimerEngine,
        pinMessageEventsRestreamRepository = pinMessageEventsRestreamRepository,
        timeHelper = timeHelper,
        livestreamPlayerVersion = version,
        giveawayTimeEstimator = GiveawayTimeEstimator()
    )
}

/**
 * Uses the (Scope, ParametersHolder) shape so it can be put directly into the module's factories
 * map. It ignores the parameters and builds the view model from the resolving scope plus the
 * version captured at registration.
 */
private class LiveViewModelFactory(
    private val scope: Scope,
    private val version: LivestreamPlayerVersion
) : (Scope, ParametersHolder) -> LiveViewModel {
    override fun invoke(scope: Scope, parameters: ParametersHolder): LiveViewModel {
        val version = this@LiveViewModelFactory.version
        return createLiveViewModel(scope, version)
    }
}

/**
 * Each run creates a new TrackingCommander and makes it the delegate of a new
 * CompositeTrackingCommander. It then sets that composite on the scope for the module's videoId
 * and returns the bare commander, not the composite.
 */
private class TrackingCommanderProvider(
    private val scope: Scope,
    private val videoId: String
) : (Scope) -> TrackingCommander {
    override fun invoke(scope: Scope): TrackingCommander {
        val videoId = this@TrackingCommanderProvider.videoId
        val trackingCommander = TrackingCommander()
        // Every run that reaches this line sets a fresh composite for the same videoId. Resolving
        // TrackingCommander for the logger or the progress tracker therefore has this side effect
        // too.
        scope.setTrackingCommander(videoId, CompositeTrackingCommander().addDelegate(trackingCommander))
        return trackingCommander
    }
}

/**
 * Fetches the feed element from the scope's FeedElementRepository by the streamableId captured at
 * registration. StreamableProvider depends on this binding.
 */
private class FeedElementProvider(private val scope: Scope, private val feedElementId: String) : (Scope) -> FeedElement {
    override fun invoke(scope: Scope): FeedElement {
        val feedElementRepository = scope.get<FeedElementRepository>("")
        val feedElementId = this@FeedElementProvider.feedElementId
        return feedElementRepository.getFeedElement(feedElementId)
    }
}

/**
 * Constant false, so LiveViewModel and every LoadConfig built through this module receive isReplay
 * false.
 */
private object IsReplayQualifierProvider : (Scope) -> Boolean {
    override fun invoke(scope: Scope): Boolean {
        return false
    }
}

private class IsInCompactStoryBlockProvider(private val scope: Scope) : (Scope) -> Boolean {
    override fun invoke(scope: Scope): Boolean {
        return false
    }
}

/**
 * Builds a LoadConfig from the lookup's first parameter, read as a String video id, plus the
 * scope's feedElementId and replay flag. Callers must supply that String as parameter 0. Example:
 * parameter "v2" with feedElementId "f1" and the constant false replay flag gives LoadConfig("f1",
 * "v2", false).
 */
private object RestreamMessageLoaderLoadConfigProvider :
    (Scope, ParametersHolder) -> RestreamMessageLoader.LoadConfig {
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder
    ): RestreamMessageLoader.LoadConfig {
        val restreamFeedElementVideoId = parameters.get<String>(0)
        val feedElementId = scope.get<String>("feedElementId")
        val isReplay = scope.get<Boolean>("LIVESTREAM_IS_REPLAY_QUALIFIER")
        return RestreamMessageLoader.LoadConfig(feedElementId, restreamFeedElementVideoId, isReplay)
    }
}

private class RestreamMessageLoaderProvider(private val scope: Scope) : (Scope, ParametersHolder) -> RestreamMessageLoader {
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder
    ): RestreamMessageLoader {
        // Passes this lookup's own ParametersHolder through the parameters lambda, so the String
        // given when resolving RestreamMessageLoader reaches
        // RestreamMessageLoaderLoadConfigProvider as parameter 0.
        val loadConfig = scope.get<RestreamMessageLoader.LoadConfig>(
            "",
            parameters = { parameters })
        val historyMessagesApi = scope.get<LivestreamHistoryMessagesApi>("")
        val historyPrivateMessagesApi = scope.get<LivestreamHistoryPrivateMessagesApi>("")
        return RestreamMessageLoader(
            historyMessagesApi,
            historyPrivateMessagesApi,
            loadConfig
        )
    }
}

/**
 * When isRestream is true, pin events come from the RestreamMessageRepository binding. The
 * question, giveaway, trivia giveaway, link and highlight product providers return that same
 * binding, so it must implement all of those interfaces. Otherwise a RemotePinMessageRepository is
 * constructed.
 */
private class PinMessageRestreamProvider(
    private val isRestream: Boolean,
    private val scope: Scope
) : (Scope) -> PinMessageRepository {
    override fun invoke(scope: Scope): PinMessageRepository {
        val isRestream = this@PinMessageRestreamProvider.isRestream
        if (isRestream) return scope.get<RestreamMessageRepository>("")
        return RemotePinMessageRepository()
    }
}

/**
 * Same isRestream switch as the pin provider, for question events; the remote branch constructs
 * RemoteQuestionEventsRepository directly.
 */
private class QuestionEventsRepositoryProvider(
    private val isRestream: Boolean,
    private val scope: Scope
) : (Scope) -> QuestionEventsRepository {
    override fun invoke(scope: Scope): QuestionEventsRepository {
        val isRestream = this@QuestionEventsRepositoryProvider.isRestream
        if (isRestream) return scope.get<RestreamMessageRepository>("")
        return RemoteQuestionEventsRepository()
    }
}

/**
 * Same isRestream switch for giveaway events; the result is registered under the restream
 * qualifier that createLiveViewModel reads.
 */
private class GiveawayEventsRestreamProvider(
    private val isRestream: Boolean,
    private val scope: Scope
) : (Scope) -> GiveawayEventsRepository {
    override fun invoke(scope: Scope): GiveawayEventsRepository {
        val isRestream = this@GiveawayEventsRestreamProvider.isRestream
        if (isRestream) return scope.get<RestreamMessageRepository>("")
        return RemoteGiveawayEventsRepository()
    }
}

/**
 * Same isRestream switch for trivia giveaway events, registered under the qualified key.
 */
private class TriviaGiveawayRestreamProvider(
    private val isRestream: Boolean,
    private val scope: Scope
) : (Scope) -> TriviaGiveawayEventsRepository {
    override fun invoke(scope: Scope): TriviaGiveawayEventsRepository {
        val isRestream = this@TriviaGiveawayRestreamProvider.isRestream
        if (isRestream) return scope.get<RestreamMessageRepository>("")
        return RemoteTriviaGiveawayEventsRepository()
    }
}

/**
 * Same isRestream switch for link events; the remote branch constructs RemoteLinkEventsRepository.
 */
private class LinkEventsRepositoryProvider(
    private val isRestream: Boolean,
    private val scope: Scope
) : (Scope) -> LinkEventsRepository {
    override fun invoke(scope: Scope): LinkEventsRepository {
        val isRestream = this@LinkEventsRepositoryProvider.isRestream
        if (isRestream) return scope.get<RestreamMessageRepository>("")
        return RemoteLinkEventsRepository()
    }
}

/**
 * Unlike the other switches, the non-restream branch resolves
 * RemoteHighlightProductEventsRepository from the scope instead of constructing it.
 */
private class HighlightProductEventsProvider(
    private val isRestream: Boolean,
    private val scope: Scope
) : (Scope) -> HighlightProductEventsRepository {
    override fun invoke(scope: Scope): HighlightProductEventsRepository {
        val isRestream = this@HighlightProductEventsProvider.isRestream
        if (isRestream) return scope.get<RestreamMessageRepository>("")
        return scope.get<RemoteHighlightProductEventsRepository>("")
    }
}

private object TimeHelperProvider : (Scope) -> TimeHelper {
    override fun invoke(scope: Scope): TimeHelper {
        return TimeHelper()
    }
}

/**
 * Wraps the TrackingCommander resolved from the scope, which runs TrackingCommanderProvider and
 * sets a composite for the videoId.
 */
private object LivestreamLoggerProvider : (Scope) -> LivestreamLogger {
    override fun invoke(scope: Scope): LivestreamLogger {
        return LivestreamLogger(scope.get<TrackingCommander>())
    }
}

private object VideoWatchTimerProvider : (Scope) -> VideoWatchTimer {
    override fun invoke(scope: Scope): VideoWatchTimer {
        return VideoWatchTimer()
    }
}

/**
 * @param version tells which version of livestream player is running
 */
internal class LivestreamLiveScopeModule(
    val streamableId: String,
    private val videoId: String,
    private val isRestream: Boolean,
    private val version: LivestreamPlayerVersion
) : (DiModule) -> Unit {
    /**
     * Registration resolves nothing: every scope.get sits inside a provider's invoke. A binding
     * can therefore rely on one registered further down, as StreamableProvider relies on the
     * FeedElement binding.
     */
    override fun invoke(module: DiModule) {
        module.singleProvide(String::class.java, "feedElementId", FeedElementIdProvider(streamableId))
        module.singleProvide(String::class.java, "feedElementVideoId", FeedElementVideoIdProvider(videoId))
        // The module is passed as each provider's Scope constructor argument, but the lookups use
        // the Scope argument of invoke.
        module.singleProvide(Streamable::class.java, "", StreamableProvider(module, streamableId))
        module.singleProvide(VideoInfo::class.java, "", VideoInfoProvider(module))
        // javaObjectType gives the boxed java.lang.Boolean class rather than the primitive class
        // Boolean::class.java would give, so the key uses the boxed type.
        module.singleProvide(
            Boolean::class.javaObjectType,
            "LIVESTREAM_IS_REPLAY_QUALIFIER",
            IsReplayQualifierProvider
        )
        module.singleProvide(
            Boolean::class.javaObjectType,
            "isInCompactStoryBlockQualifier",
            IsInCompactStoryBlockProvider(module)
        )
        // Registered with factoryProvide; each LoadConfig takes its video id from the parameters
        // of the lookup that requests it.
        module.factoryProvide(
            RestreamMessageLoader.LoadConfig::class.java,
            "",
            RestreamMessageLoaderLoadConfigProvider
        )
        module.singleProvide(LivestreamLogger::class.java, "", LivestreamLoggerProvider)
        module.factoryProvide(TimeHelper::class.java, "", TimeHelperProvider)
        module.singleProvide(UsernameRepository::class.java, "", UsernameRepositoryProvider(module))
        module.singleProvide(AnnouncementRepository::class.java, "", AnnouncementRepositoryProvider(module))
        module.singleProvide(
            LivestreamReplayActionsRepository::class.java,
            "",
            LivestreamReplayActionsRepositoryProvider(module)
        )
        // Follows isRestream; createLiveViewModel reads this qualifier together with the replay
        // one below.
        module.singleProvide(
            HighlightProductEventsRepository::class.java,
            "HIGHLIGHT_PRODUCT_EVENTS_REPOSITORY",
            HighlightProductEventsProvider(isRestream, module)
        )
        module.singleProvide(
            HighlightProductEventsRepository::class.java,
            "HIGHLIGHT_PRODUCT_EVENTS_REPLAY_REPOSITORY",
            HighlightProductEventsReplayRepositoryProvider(module)
        )
        module.singleProvide(
            SoldOutProductEventsRepository::class.java,
            "",
            SoldOutProductEventsRepositoryProvider(module)
        )
        module.singleProvide(LivestreamSyncTimerEngine::class.java, "", LivestreamSyncTimerEngineProvider)

        // The view model is registered directly in the module's factory map
        module.factories.put(createKey("", LiveViewModel::class.java), LiveViewModelFactory(module, version))

        // Registered with factoryProvide, so each run of its provider creates a new commander and
        // sets a new composite for videoId.
        module.factoryProvide(TrackingCommander::class.java, "", TrackingCommanderProvider(module, videoId))
        // Source for StreamableProvider, keyed by the same streamableId as the "feedElementId"
        // binding.
        module.singleProvide(FeedElement::class.java, "", FeedElementProvider(module, streamableId))
        module.singleProvide(
            LivestreamHistoryMessagesApi::class.java,
            "",
            LivestreamHistoryMessagesApiProvider(module)
        )
        module.singleProvide(
            LivestreamHistoryPrivateMessagesApi::class.java,
            "",
            LivestreamHistoryPrivateMessagesApiProvider(module)
        )
        // Resolving RestreamMessageLoader needs a String first parameter, which is forwarded into
        // the LoadConfig lookup.
        module.factoryProvide(RestreamMessageLoader::class.java, "", RestreamMessageLoaderProvider(module))
        module.singleProvide(
            PinMessageRepository::class.java,
            "PIN_MESSAGE_EVENTS_RESTREAM_REPOSITORY",
            PinMessageRestreamProvider(isRestream, module)
        )
        // This single binding backs every isRestream branch in this module, including the pin,
        // question, giveaway, trivia giveaway, link and highlight product ones.
        module.singleProvide(RestreamMessageRepository::class.java, "", RestreamMessageRepositoryProvider(module))
        module.singleProvide(ChatMessagesRepository::class.java, "", ChatMessagesRepositoryProvider(module))
        module.singleProvide(TranscriptionRepository::class.java, "", TranscriptionRepositoryProvider(module))
        module.singleProvide(
            UpdateProductEventsRepository::class.java,
            "",
            UpdateProductEventsRepositoryProvider(module)
        )
        module.singleProvide(ObservePollUseCase::class.java, "", ObservePollUseCaseProvider(module))
        module.singleProvide(PollEventsRepository::class.java, "", PollEventsRepositoryProvider(module))
        module.singleProvide(ObserveQuestionUseCase::class.java, "", ObserveQuestionUseCaseProvider(module))
        module.singleProvide(
            QuestionEventsRepository::class.java,
            "",
            QuestionEventsRepositoryProvider(isRestream, module)
        )
        module.singleProvide(ObserveGiveawayUseCase::class.java, "", ObserveGiveawayUseCaseProvider(module))
        module.singleProvide(
            ObserveTriviaGiveawayUseCase::class.java,
            "",
            ObserveTriviaGiveawayUseCaseProvider(module)
        )
        // GiveawayEventsRepository has two bindings: this unqualified one, and the qualified
        // isRestream switch that createLiveViewModel reads.
        module.singleProvide(GiveawayEventsRepository::class.java, "", GiveawayEventsRepositoryProvider(module))
        module.singleProvide(
            GiveawayEventsRepository::class.java,
            "GIVEAWAY_EVENTS_RESTREAM_REPOSITORY",
            GiveawayEventsRestreamProvider(isRestream, module)
        )
        // Trivia giveaways follow the giveaway pattern: this qualified switch, plus an unqualified
        // binding from TriviaGiveawayEventsRepositoryProvider.
        module.singleProvide(
            TriviaGiveawayEventsRepository::class.java,
            "TRIVIAL_GIVEAWAY_EVENTS_RESTREAM_REPOSITORY",
            TriviaGiveawayRestreamProvider(isRestream, module)
        )
        module.singleProvide(
            TriviaGiveawayEventsRepository::class.java,
            "",
            TriviaGiveawayEventsRepositoryProvider(module)
        )
        // Unlike giveaways, link events have only this unqualified binding, and it switches on
        // isRestream.
        module.singleProvide(LinkEventsRepository::class.java, "", LinkEventsRepositoryProvider(isRestream, module))

        module.singleProvide(
            LivestreamDetailsRepository::class.java,
            "",
            LivestreamDetailsRepositoryProvider(module)
        )

        module.factoryProvide(RestreamEventRepository::class.java, "", RestreamEventRepositoryProvider(module))
        module.singleProvide(LivestreamReplayActionsApi::class.java, "", LivestreamReplayActionsApiProvider(module))

        module.singleProvide(VideoWatchTimer::class.java, "", VideoWatchTimerProvider)

        // Like the logger, the progress tracker is built around the TrackingCommander binding.
        module.singleProvide(
            LivestreamProgressTracker::class.java,
            "",
            LivestreamProgressTrackerProvider(module)
        )
    }
}

/**
 * Constructs the engine with no dependencies. It is registered with singleProvide and read by
 * createLiveViewModel.
 */
private object LivestreamSyncTimerEngineProvider : (Scope) -> LivestreamSyncTimerEngine {
    override fun invoke(scope: Scope): LivestreamSyncTimerEngine = LivestreamSyncTimerEngine()
}

/**
 * Resolving TrackingCommander here also sets a composite commander for the module's videoId
 * through TrackingCommanderProvider.
 */
private class LivestreamProgressTrackerProvider(private val scope: Scope) : (Scope) -> LivestreamProgressTracker {
    override fun invoke(scope: Scope): LivestreamProgressTracker {
        return LivestreamProgressTracker(trackingCommander = scope.get<TrackingCommander>())
    }
}
