/*
 * Registers the dependency graph for replaying one livestream video: id strings, replay flags,
 * repositories, use cases, the view model factory and the loaded stream data. Each call on the
 * module only stores a provider lambda. Providers later pull each other back out by type plus a
 * qualifier string. Several repositories switch between a replay variant and a plain
 * implementation on isReplayMessagingEnabled. Many event repositories share the single actions
 * repository. The use case provider asks for the highlight repository, which is registered further
 * down, so this setup relies on providers running when requested rather than when registered.
 */
package com.zendevia.player.pager.livestreamplayer.internal.replay

import com.zendevia.analyticsevents.VideoInfo
import com.zendevia.common.feed.FeedElement
import com.zendevia.common.feed.Streamable
import com.zendevia.common.util.TimeHelper
import com.zendevia.di.common.Key
import com.zendevia.di.common.createKey
import com.zendevia.di.module.DiModule
import com.zendevia.player.common.tracking.TrackingCommander
import com.zendevia.player.common.tracking.VideoWatchTimer
import com.zendevia.player.common.widget.giveaway.domain.GiveawayEventsRepository
import com.zendevia.player.common.widget.link.domain.LinkEventsRepository
import com.zendevia.player.common.widget.link.domain.usecase.ObserveLinkUseCase
import com.zendevia.player.common.widget.poll.domain.PollEventsRepository
import com.zendevia.player.common.widget.question.domain.QuestionEventsRepository
import com.zendevia.player.common.widget.question.domain.usecase.ObserveQuestionUseCase
import com.zendevia.player.common.widget.triviagiveaway.domain.TriviaGiveawayEventsRepository
import com.zendevia.player.pager.livestreamplayer.internal.details.domain.LivestreamDetailsRepository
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
import kotlinx.coroutines.runBlocking

/**
 * Implements (DiModule) -> Unit, so the config itself is the function the DI setup invokes. The
 * four constructor values are captured by the provider lambdas below.
 */
internal class LivestreamReplayModuleConfig(
    private val streamableId: String,
    private val videoId: String,
    private val isReplayMessagingEnabled: Boolean,
    private val isDisplayChatInReplay: Boolean,
) : (DiModule) -> Unit {
    /**
     * Lookups match on both type and qualifier text, so a qualifier string used here must be
     * spelled exactly as it is registered, or the lookup targets a different entry.
     */
    override fun invoke(module: DiModule) {
        // Provide replay elements within livestream domain
        module.singleProvide(String::class.java, "feedElementId") { streamableId }
        module.singleProvide(String::class.java, "feedElementVideoId") { videoId }
        // Reads the id back through the "feedElementVideoId" entry instead of the videoId field,
        // and always tags the video as REPLAY.
        module.singleProvide(VideoInfo::class.java, "") {
            VideoInfo(id = it.instance("feedElementVideoId"), type = VideoType.REPLAY)
        }
        // javaObjectType keys the entry on the boxed java.lang.Boolean class rather than primitive
        // boolean. In this module the replay qualifier is constantly true.
        module.singleProvide(Boolean::class.javaObjectType, "LIVESTREAM_IS_REPLAY_QUALIFIER") { true }
        module.singleProvide(Boolean::class.javaObjectType, "REPLAY_MESSAGING_ENABLED_QUALIFIER") { isReplayMessagingEnabled }
        module.singleProvide(LivestreamLogger::class.java, "") { LivestreamLogger() }
        // A factory, so every request builds a new TimeHelper, unlike the single providers around
        // it.
        module.factoryProvide(TimeHelper::class.java, "") { TimeHelper() }

        // With replay messaging enabled, the replay variant gets the streamable wrapper, the video
        // id and the logger. Otherwise the plain implementation takes one resolved dependency.
        module.singleProvide(UsernameRepository::class.java, "") {
            if (isReplayMessagingEnabled) {
                ReplayUsernameRepository(
                    streamableWrapper = it.instance(),
                    videoId = it.instance("feedElementVideoId"),
                    logger = it.instance()
                )
            } else {
                UsernameRepositoryImpl(it.instance())
            }
        }

        module.singleProvide(AnnouncementRepository::class.java, "") { AnnouncementRepositoryImpl(streamableId = it.instance("feedElementId")) }
        module.singleProvide(LivestreamReplayActionsApi::class.java, "") { LivestreamReplayActionsApiImpl(keepAliveClient = it.instance()) }
        // This single actions repository feeds the question, link, sold-out, highlight, poll,
        // giveaway and trivia repositories below. All of them therefore observe the same replay
        // action source.
        module.singleProvide(LivestreamReplayActionsRepository::class.java, "") {
            LivestreamReplayActionsRepositoryImpl(
                streamableWrapper = it.instance(),
                actionsApi = it.instance(),
                videoId = it.instance("feedElementVideoId"),
                timeHelper = it.instance(),
                processDrop = {}
            )
        }
        module.singleProvide(LivestreamReplayMessagesApi::class.java, "") {
            LivestreamReplayMessagesApiImpl(keepAliveClient = it.instance())
        }
        module.singleProvide(LivestreamReplayPrivateMessagesApi::class.java, "") {
            LivestreamReplayPrivateMessagesApiImpl(
                streamableId = it.instance("feedElementId"),
                keepAliveClient = it.instance()
            )
        }
        // Combines the public and private message APIs for one stream. Both APIs use the same
        // keep-alive client type, and the private one is also scoped to "feedElementId".
        module.singleProvide(LivestreamReplayMessagesRepository::class.java, "") {
            LivestreamReplayMessagesRepositoryImpl(
                messagesApi = it.instance(),
                privateMessagesApi = it.instance(),
                streamableId = it.instance("feedElementId")
            )
        }
        // Everything is resolved under the default qualifier except the highlight repository,
        // which is requested by the exact string registered for it further down.
        module.factoryProvide(ProceedReplayEventsPositionUseCase::class.java, "") {
            ProceedReplayEventsPositionUseCase(
                actionsRepository = it.instance(),
                observeQuestionUseCase = it.instance(),
                observeLinkUseCase = it.instance(),
                soldOutProductEventsRepository = it.instance(),
                highlightProductEventsRepository = it.instance("HIGHLIGHT_PRODUCT_EVENTS_REPOSITORY")
            )
        }
        // Both use cases take a list from it.instances() rather than a single entry. Because they
        // are factories, each request builds a new use case around whatever list is resolved at
        // that moment.
        module.factoryProvide(ResetReplayEventsToPositionUseCase::class.java, "") { ResetReplayEventsToPositionUseCase(repositoryList = it.instances()) }
        module.factoryProvide(LoadReplayCachesUseCase::class.java, "") { LoadReplayCachesUseCase(repositoryList = it.instances()) }
        // When enabled, a ChatMessagesRepositoryImpl is built inline and wrapped by the replay
        // repository. That inner instance is never registered, so nothing else can resolve it.
        // Both branches build the inner implementation with the same three arguments.
        module.singleProvide(ChatMessagesRepository::class.java, "") {
            if (isReplayMessagingEnabled) {
                ReplayChatMessagesRepository(
                    chatMessagesRepository = ChatMessagesRepositoryImpl(
                        videoId = it.instance("feedElementVideoId"),
                        messagesRepository = it.instance(),
                        timeHelper = it.instance()
                    ),
                    timeHelper = it.instance(),
                    videoId = it.instance("feedElementVideoId"),
                    logger = it.instance()
                )
            } else {
                ChatMessagesRepositoryImpl(
                    videoId = it.instance("feedElementVideoId"),
                    messagesRepository = it.instance(),
                    timeHelper = it.instance()
                )
            }
        }
        // Needs a rate repository next to the shared actions repository. Neither is registered in
        // this module, so it must be resolvable from elsewhere in the graph.
        module.singleProvide(QuestionEventsRepository::class.java, "") {
            QuestionEventsRepositoryImpl(
                actionsRepository = it.instance(),
                rateRepository = it.instance(),
            )
        }
        module.singleProvide(LinkEventsRepository::class.java, "") {
            LinkEventsRepositoryImpl(actionsRepository = it.instance())
        }
        module.singleProvide(SoldOutProductEventsRepository::class.java, "") {
            SoldOutProductEventsRepositoryImpl(actionsRepository = it.instance())
        }
        // The observe use cases are singles wrapping the single question and link repositories.
        // The proceed-position use case therefore receives the same instances on every build.
        module.singleProvide(ObserveQuestionUseCase::class.java, "") {
            ObserveQuestionUseCase(questionEventsRepository = it.instance())
        }
        module.singleProvide(ObserveLinkUseCase::class.java, "") {
            ObserveLinkUseCase(linkEventsRepository = it.instance())
        }

        // View model factory registered under the default qualifier
        val key: Key = createKey("", ReplayViewModel::class.java)
        // Writes straight into module.factories under a key made from the empty qualifier and the
        // view model class. The lambda resolves nothing and only passes the two constructor flags.
        module.factories[key] = {
            ReplayViewModel(
                applyReplayMessaging = isReplayMessagingEnabled,
                isDisplayChatInReplay = isDisplayChatInReplay
            )
        }

        // This is the only entry in this module with a non-empty qualifier on a repository. A
        // request under "" is not its key.
        module.singleProvide(HighlightProductEventsRepository::class.java, "HIGHLIGHT_PRODUCT_EVENTS_REPOSITORY") {
            HighlightProductEventsRepositoryImpl(
                actionsRepository = it.instance(),
                sellableObjectRepository = it.instance()
            )
        }
        module.singleProvide(PollEventsRepository::class.java, "") {
            PollEventsRepositoryImpl(
                pollsRepository = it.instance(),
                pollsApi = it.instance(),
                actionsRepository = it.instance(),
                featureLiveStreamSwitcher = it.instance(),
                dataCachingDecider = it.instance()
            )
        }
        module.singleProvide(GiveawayEventsRepository::class.java, "") {
            GiveawayEventsRepositoryImpl(actionsRepository = it.instance())
        }
        module.singleProvide(TriviaGiveawayEventsRepository::class.java, "") {
            TriviaGiveawayEventsRepositoryImpl(actionsRepository = it.instance())
        }
        // Takes streamableId through the "feedElementId" entry, so it holds the same value as the
        // constructor field.
        module.singleProvide(LivestreamDetailsRepository::class.java, "") {
            LivestreamDetailsRepositoryImpl(
                streamableId = it.instance("feedElementId"),
                interval = it.instance(),
                trackingCommander = it.instance(),
                getStreamable = it.instance(),
            )
        }

        // Unlike the other providers, this one passes videoId straight from the field, while
        // streamableId goes through "feedElementId". Both hold the constructor values registered
        // at the top. Each request builds a new commander.
        module.factoryProvide(TrackingCommander::class.java, "") {
            TrackingCommander(
                processVideoWatch = it.instance(),
                processVideoCompletion = it.instance(),
                processPageScrollInit = it.instance(),
                processVideoSwitched = it.instance(),
                processVideoWatchTimerHeartbeat = it.instance(),
                videoId = videoId,
                streamableId = it.instance("feedElementId"),
                processVideoReplayAction = it.instance()
            )
        }

        // Elements

        module.singleProvide(Streamable::class.java, "") {
            // runBlocking blocks the resolving thread until the use case returns. toSuccessOrThrow
            // turns a failed result into an exception, so resolving Streamable fails outright when
            // loading fails.
            val getStreamableUseCase: GetStreamableUseCase = it.instance()
            runBlocking {
                getStreamableUseCase(streamableId).toSuccessOrThrow()
            }
        }
        module.singleProvide(FeedElement::class.java, "") {
            // Calls the streamable use case again instead of resolving the Streamable single, so
            // resolving both types runs the load twice. A failure in either step throws out of the
            // provider.
            runBlocking {
                val getStreamableUseCase: GetStreamableUseCase = it.instance()
                val streamable = getStreamableUseCase(streamableId).toSuccessOrThrow()
                val getFeedElementUseCase: GetFeedElementUseCase = it.instance()
                getFeedElementUseCase(streamable).toSuccessOrThrow()
            }
        }
        // A single, so every consumer of VideoWatchTimer in this module shares one timer instance.
        module.singleProvide(VideoWatchTimer::class.java, "") { VideoWatchTimerImpl() }
    }
}
