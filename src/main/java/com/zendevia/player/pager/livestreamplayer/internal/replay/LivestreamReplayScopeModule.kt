/*
 * Fills a dependency-injection module with what a livestream replay resolves: the ids of the feed
 * element and its video, the replay actions and messages APIs with their repositories, the replay
 * position use cases, the widget event repositories, tracking, and the ReplayViewModel factory.
 * The class is itself a (DiModule) -> Unit, so it is handed over as a configuration function, and
 * invoke fills whichever module it is given. Each provider lambda calls module.get() only when
 * that lambda runs, so a dependency is looked up when an instance is requested, not at
 * registration. For that reason the registration order below need not follow the order in which
 * the types depend on each other.
 */
package com.zendevia.player.pager.livestreamplayer.internal.replay

import com.zendevia.analyticsevents.VideoInfo
import com.zendevia.common.feed.FeedElement
import com.zendevia.common.feed.Streamable
import com.zendevia.common.util.TimeHelper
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

/**
 * streamableId and videoId are fixed per instance, so one module instance configures a scope for
 * exactly one feed element and its video.
 */
internal class LivestreamReplayScopeModule(
    private val streamableId: String,
    private val videoId: String
) : (DiModule) -> Unit {

    override fun invoke(module: DiModule) {
        // Both ids are plain Strings, so they are told apart only by the qualifiers feedElementId
        // and feedElementVideoId; without distinct qualifiers the two registrations would share
        // the same type key.
        module.singleProvide(String::class.java, "feedElementId") { streamableId }
        module.singleProvide(String::class.java, "feedElementVideoId") { videoId }
        module.singleProvide(VideoInfo::class.java, "") { VideoInfo(module.get()) }
        // Marks everything resolved in this scope as belonging to a replay
        module.singleProvide(Boolean::class.javaObjectType, "LIVESTREAM_IS_REPLAY_QUALIFIER") { true }
        module.singleProvide(LivestreamLogger::class.java, "") { LivestreamLogger() }
        module.factoryProvide(TimeHelper::class.java, "") { TimeHelper() }
        module.singleProvide(UsernameRepository::class.java, "") { UsernameRepository() }
        module.singleProvide(AnnouncementRepository::class.java, "") { AnnouncementRepository(module.get()) }
        module.singleProvide(LivestreamReplayActionsApi::class.java, "") { LivestreamReplayActionsApi(module.get()) }
        module.singleProvide(LivestreamReplayActionsRepository::class.java, "") {
            LivestreamReplayActionsRepository(module.get())
        }
        module.singleProvide(LivestreamReplayMessagesApi::class.java, "") { LivestreamReplayMessagesApi(module.get()) }
        module.singleProvide(LivestreamReplayPrivateMessagesApi::class.java, "") {
            LivestreamReplayPrivateMessagesApi(module.get())
        }
        module.singleProvide(LivestreamReplayMessagesRepository::class.java, "") {
            // Both constructor arguments come from module.get() with no qualifier passed, so each
            // is resolved by the type Kotlin infers from the matching constructor parameter.
            LivestreamReplayMessagesRepository(module.get(), module.get())
        }
        module.factoryProvide(ProceedReplayEventsPositionUseCase::class.java, "") {
            ProceedReplayEventsPositionUseCase(module.get())
        }
        module.factoryProvide(ResetReplayEventsToPositionUseCase::class.java, "") {
            ResetReplayEventsToPositionUseCase(module.get())
        }
        module.factoryProvide(LoadReplayCachesUseCase::class.java, "") { LoadReplayCachesUseCase(module.get()) }
        module.singleProvide(ChatMessagesRepository::class.java, "") { ChatMessagesRepository(module.get()) }
        module.singleProvide(QuestionEventsRepository::class.java, "") { QuestionEventsRepository(module.get()) }
        module.singleProvide(LinkEventsRepository::class.java, "") { LinkEventsRepository(module.get()) }
        module.singleProvide(SoldOutProductEventsRepository::class.java, "") {
            SoldOutProductEventsRepository(module.get())
        }
        module.singleProvide(ObserveQuestionUseCase::class.java, "") { ObserveQuestionUseCase(module.get()) }
        module.singleProvide(ObserveLinkUseCase::class.java, "") { ObserveLinkUseCase(module.get()) }
        // ReplayViewModel is the only entry that writes straight into module.factories instead of
        // calling a provide function; its key is built by createKey from the empty qualifier and
        // the class, the same pair the other entries pass to their provide calls.
        module.factories[createKey("", ReplayViewModel::class.java)] = { ReplayViewModel(module.get()) }
        // This is the only repository registered under a named qualifier, so consumers must ask
        // for it as HIGHLIGHT_PRODUCT_EVENTS_REPOSITORY rather than with the empty qualifier.
        module.singleProvide(HighlightProductEventsRepository::class.java, "HIGHLIGHT_PRODUCT_EVENTS_REPOSITORY") {
            HighlightProductEventsRepository(module.get())
        }
        module.singleProvide(PollEventsRepository::class.java, "") { PollEventsRepository(module.get()) }
        module.singleProvide(GiveawayEventsRepository::class.java, "") { GiveawayEventsRepository(module.get()) }
        module.singleProvide(TriviaGiveawayEventsRepository::class.java, "") {
            TriviaGiveawayEventsRepository(module.get())
        }
        module.singleProvide(LivestreamDetailsRepository::class.java, "") { LivestreamDetailsRepository(module.get()) }
        // videoId is captured from the constructor parameter here rather than resolved through the
        // feedElementVideoId registration.
        module.factoryProvide(TrackingCommander::class.java, "") {
            TrackingCommander(
                module.get(),
                videoId
            )
        }
        // Streamable and FeedElement must already be resolvable in the module under the qualifier
        // streamableId; these two lines re-expose them under the empty qualifier, so classes in
        // this scope can take them without knowing the id.
        module.singleProvide(Streamable::class.java, "") { module.get<Streamable>(streamableId) }
        module.singleProvide(FeedElement::class.java, "") { module.get<FeedElement>(streamableId) }
        module.singleProvide(VideoWatchTimer::class.java, "") { VideoWatchTimer() }
    }
}
