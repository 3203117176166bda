/*
 * Fills a DI module with the dependencies of a live livestream scope, each keyed by a type plus a
 * qualifier string. The four constructor values are captured once and routed only into the
 * providers that use them: the streamable id into the feed element id, streamable and feed element
 * providers, the video id into the video id entry and tracking, the restream flag into six
 * event-repository providers, and the player version into the view-model provider alone. Most
 * providers are handed the module itself, while a few shared provider objects are passed by
 * reference. No registration happens until invoke is called with a module.
 */
package com.zendevia.player.pager.livestreamplayer.internal.live

import com.zendevia.analyticsevents.VideoInfo
import com.zendevia.common.feed.FeedElement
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
import com.zendevia.player.pager.livestreamplayer.internal.widget.announcement.domain.AnnouncementRepository
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.data.messages.LivestreamHistoryMessagesApi
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.data.messages.LivestreamHistoryPrivateMessagesApi
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.domain.ChatMessagesRepository
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.domain.PinMessageRepository
import com.zendevia.player.pager.livestreamplayer.internal.widget.product.domain.HighlightProductEventsRepository
import com.zendevia.player.pager.livestreamplayer.internal.widget.product.domain.SoldOutProductEventsRepository
import com.zendevia.player.pager.livestreamplayer.internal.widget.product.domain.UpdateProductEventsRepository
import com.zendevia.player.pager.livestreamplayer.internal.widget.username.domain.UsernameRepository

/**
 * Implements (DiModule) -> Unit, so an instance can be passed wherever a module-initialising
 * function is expected, and it is applied by calling it with the target module.
 */
internal class LivestreamLiveScopeInit(
    private val streamableId: String,
    private val videoId: String,
    private val isRestream: Boolean,
    private val version: LivestreamPlayerVersion
) : (DiModule) -> Unit {
    @Suppress("LongMethod")
    override fun invoke(diModule: DiModule) {
        // with makes the module the receiver, so singleProvide, factoryProvide and factories below
        // all act on this one module.
        with(diModule) {
            // Both String entries share a type and are told apart only by their qualifiers, so a
            // lookup must use the exact qualifier text to get the id rather than the video id.
            singleProvide(String::class.java, "feedElementId", FeedElementIdProvider(streamableId))
            singleProvide(String::class.java, "feedElementVideoId", FeedElementVideoIdProvider(videoId))
            // StreamableProvider and FeedElementProvider below both get the same streamableId, so
            // the streamable and the feed element of this scope are built from one id.
            singleProvide(Streamable::class.java, "", StreamableProvider(diModule, streamableId))
            singleProvide(VideoInfo::class.java, "", VideoInfoProvider(diModule))
            // javaObjectType yields java.lang.Boolean, whereas Boolean::class.java is the
            // primitive boolean class, a different key; lookups must therefore use the boxed type
            // too. IsReplayProvider is passed as a value, not constructed.
            singleProvide(Boolean::class.javaObjectType, "LIVESTREAM_IS_REPLAY_QUALIFIER", IsReplayProvider)
            singleProvide(Boolean::class.javaObjectType, "isInCompactStoryBlockQualifier", IsInCompactStoryBlockProvider(diModule))
            singleProvide(LivestreamLogger::class.java, "", LivestreamLoggerProvider)
            // TimeHelper uses factoryProvide rather than singleProvide, unlike most entries here;
            // TrackingCommander, the restream load config and loader, and RestreamEventRepository
            // are registered the same way.
            factoryProvide(TimeHelper::class.java, "", TimeHelperProvider)
            singleProvide(UsernameRepository::class.java, "", UsernameRepositoryProvider(diModule))
            singleProvide(AnnouncementRepository::class.java, "", AnnouncementRepositoryProvider(diModule))
            singleProvide(LivestreamReplayActionsRepository::class.java, "", LivestreamReplayActionsRepositoryProvider(diModule))
            // HighlightProductEventsRepository is registered twice under distinct qualifiers: this
            // entry takes isRestream, the replay entry below does not, so callers pick the variant
            // by qualifier.
            singleProvide(
                HighlightProductEventsRepository::class.java,
                "HIGHLIGHT_PRODUCT_EVENTS_REPOSITORY",
                HighlightProductEventsRepositoryProvider(isRestream, diModule)
            )
            singleProvide(
                HighlightProductEventsRepository::class.java,
                "HIGHLIGHT_PRODUCT_EVENTS_REPLAY_REPOSITORY",
                HighlightProductEventsReplayRepositoryProvider(diModule)
            )
            singleProvide(SoldOutProductEventsRepository::class.java, "", SoldOutProductEventsRepositoryProvider(diModule))
            // LiveViewModel bypasses factoryProvide and is written straight into the factories
            // map; note that createKey here takes the qualifier first and the class second. This
            // is the only use of version.
            factories[createKey("", LiveViewModel::class.java)] = LiveViewModelProvider(diModule, version)
            // videoId reaches tracking through this provider, in addition to the
            // feedElementVideoId entry registered above.
            factoryProvide(TrackingCommander::class.java, "", TrackingCommanderProvider(diModule, videoId))
            singleProvide(FeedElement::class.java, "", FeedElementProvider(diModule, streamableId))
            singleProvide(LivestreamHistoryMessagesApi::class.java, "", LivestreamHistoryMessagesApiProvider(diModule))
            singleProvide(
                LivestreamHistoryPrivateMessagesApi::class.java,
                "",
                LivestreamHistoryPrivateMessagesApiProvider(diModule)
            )
            // The load config is a factory backed by a shared provider object, and the loader that
            // sits beside it is a factory too, while the message repository after them is a
            // single.
            factoryProvide(RestreamMessageLoader.LoadConfig::class.java, "", RestreamLoadConfigProvider)
            factoryProvide(RestreamMessageLoader::class.java, "", RestreamMessageLoaderProvider(diModule))
            singleProvide(RestreamMessageRepository::class.java, "", RestreamMessageRepositoryProvider(diModule))
            // PinMessageRepository is registered only under this restream qualifier in this scope,
            // and its provider takes isRestream.
            singleProvide(
                PinMessageRepository::class.java,
                "PIN_MESSAGE_EVENTS_RESTREAM_REPOSITORY",
                PinMessageRepositoryProvider(isRestream, diModule)
            )
            singleProvide(ChatMessagesRepository::class.java, "", ChatMessagesRepositoryProvider(diModule))
            singleProvide(UpdateProductEventsRepository::class.java, "", UpdateProductEventsRepositoryProvider(diModule))
            singleProvide(ObservePollUseCase::class.java, "", ObservePollUseCaseProvider(diModule))
            singleProvide(PollEventsRepository::class.java, "", PollEventsRepositoryProvider(diModule))
            singleProvide(ObserveQuestionUseCase::class.java, "", ObserveQuestionUseCaseProvider(diModule))
            // This unqualified entry takes isRestream directly, and the question repository gets
            // no separate restream-qualified registration.
            singleProvide(QuestionEventsRepository::class.java, "", QuestionEventsRepositoryProvider(isRestream, diModule))
            singleProvide(ObserveGiveawayUseCase::class.java, "", ObserveGiveawayUseCaseProvider(diModule))
            singleProvide(ObserveTriviaGiveawayUseCase::class.java, "", ObserveTriviaGiveawayUseCaseProvider(diModule))
            // GiveawayEventsRepository appears twice: the unqualified entry without isRestream and
            // the restream-qualified one after it with isRestream; TriviaGiveawayEventsRepository
            // follows the same pairing with the entries in reverse order.
            singleProvide(GiveawayEventsRepository::class.java, "", GiveawayEventsRepositoryProvider(diModule))
            singleProvide(
                GiveawayEventsRepository::class.java,
                "GIVEAWAY_EVENTS_RESTREAM_REPOSITORY",
                GiveawayEventsRestreamRepositoryProvider(isRestream, diModule)
            )
            // Qualifier text is used exactly as written, so any lookup of this entry must match it
            // character for character.
            singleProvide(
                TriviaGiveawayEventsRepository::class.java,
                "TRIVIAL_GIVEAWAY_EVENTS_RESTREAM_REPOSITORY",
                TriviaGiveawayEventsRestreamRepositoryProvider(isRestream, diModule)
            )
            singleProvide(
                TriviaGiveawayEventsRepository::class.java,
                "",
                TriviaGiveawayEventsRepositoryProvider(diModule)
            )
            // Like QuestionEventsRepository, this unqualified entry receives isRestream, and no
            // restream-qualified LinkEventsRepository is registered.
            singleProvide(
                LinkEventsRepository::class.java,
                "",
                LinkEventsRepositoryProvider(isRestream, diModule)
            )
            singleProvide(
                LivestreamDetailsRepository::class.java,
                "",
                LivestreamDetailsRepositoryProvider(diModule)
            )
            factoryProvide(RestreamEventRepository::class.java, "", RestreamEventRepositoryProvider(diModule))
            singleProvide(
                LivestreamReplayActionsApi::class.java,
                "",
                LivestreamReplayActionsApiProvider(diModule)
            )
            // VideoWatchTimer gets a shared provider object, while LivestreamProgressTracker,
            // registered last, is handed the module.
            singleProvide(VideoWatchTimer::class.java, "", VideoWatchTimerProvider)
            singleProvide(LivestreamProgressTracker::class.java, "", LivestreamProgressTrackerProvider(diModule))
        }
    }
}
