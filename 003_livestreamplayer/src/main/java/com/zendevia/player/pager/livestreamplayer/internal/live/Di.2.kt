package com.zendevia.player.pager.livestreamplayer.internal.live

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.zendevia.analyticsevents.HostAppAnalyticsReporter
import com.zendevia.analyticsevents.VideoInfo
import com.zendevia.channelconn.LivestreamWebSocketController
import com.zendevia.channelconn.channelConnectorScopedModule
import com.zendevia.channelconn.chat.LivestreamChatDataSource
import com.zendevia.channelconn.pinmessage.LivestreamPinMessageDataSource
import com.zendevia.channelconn.poll.LivestreamPollDataSource
import com.zendevia.channelconn.product.LivestreamProductDataSource
import com.zendevia.channelconn.question.LivestreamQuestionDataSource
import com.zendevia.channelconn.status.LivestreamStatusDataSource
import com.zendevia.common.NetworkMonitor
import com.zendevia.common.feed.Streamable
import com.zendevia.datatracking.EventTracker
import com.zendevia.datatracking.EventTrackingRepository
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.TypeFactory
import com.zendevia.di.common.createKey
import com.zendevia.di.functions.scope
import com.zendevia.di.scope.DiScope
import com.zendevia.feed.fullscreen.FullscreenStateHolder
import com.zendevia.player.common.AudioStateObservable
import com.zendevia.player.common.PlayerSharedViewModel
import com.zendevia.player.common.pip.PipObservable
import com.zendevia.player.common.storyblock.StoryBlockCompactStateProvider
import com.zendevia.player.common.storyblock.StoryBlockEnteredLivestreamController
import com.zendevia.player.common.storyblock.StoryBlockObservable
import com.zendevia.player.common.widget.poll.data.datastore.PollInteractedDataStore
import com.zendevia.player.common.widget.poll.domain.PollEventsRepository
import com.zendevia.player.common.widget.poll.domain.usecase.ObservePollUseCase
import com.zendevia.player.common.widget.question.data.datastore.QuestionAnsweredDataStore
import com.zendevia.player.common.widget.question.domain.QuestionEventsRepository
import com.zendevia.player.common.widget.question.domain.usecase.ObserveQuestionUseCase
import com.zendevia.player.common.widget.subtitle.SubtitleHelper
import com.zendevia.player.pager.livestreamplayer.internal.eventtracking.LivestreamEventPayloadBuilder
import com.zendevia.player.pager.livestreamplayer.internal.eventtracking.LivestreamProgressTracker
import com.zendevia.player.pager.livestreamplayer.internal.eventtracking.LivestreamProgressTrackerImpl
import com.zendevia.player.pager.livestreamplayer.internal.live.streamer.domain.ActiveStreamersRepository
import com.zendevia.player.pager.livestreamplayer.internal.live.streamer.streamerFeatureScopedModule
import com.zendevia.player.pager.livestreamplayer.internal.log.LivestreamLogger
import com.zendevia.common.util.TimeHelper
import com.zendevia.player.pager.livestreamplayer.internal.widget.announcement.domain.AnnouncementRepository
import com.zendevia.player.pager.livestreamplayer.internal.widget.announcement.announcementFeatureScopedModule
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.data.ChatMessagesRepositoryLiveImpl
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.domain.ChatMessagesRepository
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.livestreamChatFeatureScopedModule
import com.zendevia.player.pager.livestreamplayer.internal.widget.gateway.showroomGatewayFeatureScopedModule
import com.zendevia.player.pager.livestreamplayer.internal.widget.heart.heartFeatureScopedModule
import com.zendevia.player.pager.livestreamplayer.internal.widget.poll.data.PollEventsRepositoryLiveImpl
import com.zendevia.player.pager.livestreamplayer.internal.widget.product.data.HighlightProductEventsRepositoryLiveImpl
import com.zendevia.player.pager.livestreamplayer.internal.widget.product.data.SoldOutProductEventsRepositoryLiveImpl
import com.zendevia.player.pager.livestreamplayer.internal.widget.product.data.UpdateProductEventsRepositoryImpl
import com.zendevia.player.pager.livestreamplayer.internal.widget.product.domain.HighlightProductEventsRepository
import com.zendevia.player.pager.livestreamplayer.internal.widget.product.domain.SoldOutProductEventsRepository
import com.zendevia.player.pager.livestreamplayer.internal.widget.product.domain.UpdateProductEventsRepository
import com.zendevia.player.pager.livestreamplayer.internal.widget.question.data.QuestionEventsRepositoryLiveImpl
import com.zendevia.player.pager.livestreamplayer.internal.widget.username.domain.UsernameRepository
import com.zendevia.player.pager.livestreamplayer.internal.widget.username.usernameFeatureScopedModule
import com.zendevia.remotelogger.qos.QosReporter
import com.zendevia.shopping.shoppingFeatureScopedModule
import com.zendevia.viewoptions.LogoConfig
import java.util.UUID

/**
 * Builds the dependency scope for one live stream player. Each call creates its own scope, so
 * singletons declared here, such as playId, are shared only inside that scope.
 */
internal fun livestreamLiveScope(streamableId: String): DiScope = scope {
    module {
        // Generated once per scope, so every object resolving playId here sees the same value. A
        // second scope for the same streamableId gets a different one.
        singleProvide<String>(qualifier = "playId") {
            UUID.randomUUID().toString()
        }
        // The feed element id is the streamable id passed into the scope.
        singleProvide<String>(qualifier = "feedElementId") {
            streamableId
        }
        singleProvide<Streamable> {
            streamable(streamableProvider(it, streamableId))
        }
        singleProvide<VideoInfo> {
            videoInfo(videoInfoProvider(it))
        }
        // Qualifiers are plain strings, so every lookup must spell them exactly as registered
        // here.
        singleProvide<Boolean>(qualifier = "LIVESTREAM_IS_REPLAY_QUALIFIER") {
            isReplay(isReplayProvider())
        }
        singleProvide<Boolean>(qualifier = "isInCompactStoryBlockQualifier") {
            isInCompactStoryBlock(isInCompactStoryBlockProvider(it))
        }
        singleProvide<LivestreamLogger> {
            livestreamLogger(livestreamLoggerProvider())
        }
        // factoryProvide gives each provide<TimeHelper>() call a new instance. The view model and
        // the progress tracker therefore hold separate TimeHelper objects.
        factoryProvide<TimeHelper> {
            TimeHelper()
        }
        singleProvide<UsernameRepository> {
            usernameRepository(usernameRepositoryProvider(it))
        }
        singleProvide<AnnouncementRepository> {
            announcementRepository(announcementRepositoryProvider(it))
        }
        singleProvide<HighlightProductEventsRepository> {
            val livestreamProductDataSource = provide<LivestreamProductDataSource>()
            HighlightProductEventsRepositoryLiveImpl(livestreamProductDataSource = livestreamProductDataSource)
        }
        singleProvide<SoldOutProductEventsRepository> {
            val livestreamProductDataSource = provide<LivestreamProductDataSource>()
            SoldOutProductEventsRepositoryLiveImpl(livestreamProductDataSource = livestreamProductDataSource)
        }
        // The ViewModel factory is built once and reused for later requests.
        factories[createKey("", LiveViewModel::class.java)] = object : TypeFactory<ViewModelProvider.Factory> {
            private var factory: ViewModelProvider.Factory? = null

            override fun build(paramsHolder: ParametersHolder): ViewModelProvider.Factory {
                factory?.let { return it }
                return object : ViewModelProvider.Factory {
                    /**
                     * The cast is unchecked: create returns a LiveViewModel whatever modelClass it
                     * is given, so this factory is meant only for the LiveViewModel key it is
                     * stored under.
                     */
                    @Suppress("UNCHECKED_CAST")
                    override fun <T : ViewModel> create(modelClass: Class<T>): T {
                        // These lookups run when the ViewModelProvider calls create, not when the
                        // factory is built. Every dependency therefore comes from this scope at
                        // creation time, and the singletons below are shared with any other
                        // consumer in the scope.
                        val streamable = provide<Streamable>()
                        val videoInfo = provide<VideoInfo>()
                        val featureWidgetSharedViewModel = provide<PlayerSharedViewModel>()
                        val livestreamStatusDataSource = provide<LivestreamStatusDataSource>()
                        val livestreamWebSocketController = provide<LivestreamWebSocketController>()
                        val updateProductEventsRepository = provide<UpdateProductEventsRepository>()
                        val activeStreamersRepository = provide<ActiveStreamersRepository>()
                        val usernameRepository = provide<UsernameRepository>()
                        val soldOutProductEventsRepository = provide<SoldOutProductEventsRepository>()
                        val highlightProductEventsRepository = provide<HighlightProductEventsRepository>()
                        val livestreamLogger = provide<LivestreamLogger>()
                        val eventTracker = provide<EventTracker>()
                        // Referenced directly rather than resolved through provide, so the scope
                        // cannot swap it.
                        val eventTracking = LivestreamEventPayloadBuilder
                        val timeHelper = provide<TimeHelper>()
                        val hostAppAnalyticsReporter = provide<HostAppAnalyticsReporter>()
                        val subtitleHelper = provide<SubtitleHelper>()
                        val storyBlockCompactStateProvider = provide<StoryBlockCompactStateProvider>()
                        val storyBlockObservable = provide<StoryBlockObservable>()
                        val fullscreenStateHolder = provide<FullscreenStateHolder>()
                        val storyBlockEnteredLivestreamController = provide<StoryBlockEnteredLivestreamController>()
                        val qosReporter = provide<QosReporter>()
                        val audioStateObservable = provide<AudioStateObservable>()
                        val pipObservable = provide<PipObservable>()
                        val logoConfig = provide<LogoConfig>()
                        // Both ids are Strings told apart only by qualifier, so a wrong qualifier
                        // resolves a different String binding instead of failing to compile.
                        val embedInstanceId = provide<String>(qualifier = "embedInstanceId")
                        val playId = provide<String>(qualifier = "playId")
                        val observePollUseCase = provide<ObservePollUseCase>()
                        val observeQuestionUseCase = provide<ObserveQuestionUseCase>()
                        val livestreamProgressTracker = provide<LivestreamProgressTracker>()
                        val networkMonitor = provide<NetworkMonitor>()
                        // Arguments are positional and must follow the LiveViewModel constructor
                        // order. Here embedInstanceId and playId come before logoConfig, unlike
                        // the local declarations above. Swapping the two Strings would still
                        // compile.
                        return LiveViewModel(
                            streamable,
                            videoInfo,
                            featureWidgetSharedViewModel,
                            livestreamStatusDataSource,
                            livestreamWebSocketController,
                            updateProductEventsRepository,
                            activeStreamersRepository,
                            usernameRepository,
                            soldOutProductEventsRepository,
                            highlightProductEventsRepository,
                            livestreamLogger,
                            eventTracker,
                            eventTracking,
                            timeHelper,
                            hostAppAnalyticsReporter,
                            subtitleHelper,
                            storyBlockCompactStateProvider,
                            storyBlockObservable,
                            fullscreenStateHolder,
                            storyBlockEnteredLivestreamController,
                            qosReporter,
                            audioStateObservable,
                            pipObservable,
                            embedInstanceId,
                            playId,
                            logoConfig,
                            observePollUseCase,
                            observeQuestionUseCase,
                            livestreamProgressTracker,
                            networkMonitor
                        ) as T
                    }
                }.also { factory = it }
            }
        }
        // One repository serves both regular chat messages and pinned messages, so the two data
        // sources are resolved together.
        singleProvide<ChatMessagesRepository> {
            val livestreamChatDataSource = provide<LivestreamChatDataSource>()
            val pinMessageDataSource = provide<LivestreamPinMessageDataSource>()
            ChatMessagesRepositoryLiveImpl(livestreamChatDataSource, pinMessageDataSource)
        }
        singleProvide<UpdateProductEventsRepository> {
            val livestreamProductDataSource = provide<LivestreamProductDataSource>()
            UpdateProductEventsRepositoryImpl(livestreamProductDataSource = livestreamProductDataSource)
        }
        singleProvide<HighlightProductEventsRepository> {
            val livestreamProductDataSource = provide<LivestreamProductDataSource>()
            HighlightProductEventsRepositoryLiveImpl(livestreamProductDataSource = livestreamProductDataSource)
        }
        // The repository lookup sits inside the lambda, so it happens when the use case is first
        // requested, after PollEventsRepository below is registered.
        singleProvide<ObservePollUseCase> {
            val pollRepository = provide<PollEventsRepository>()
            ObservePollUseCase(pollRepository)
        }
        singleProvide<PollEventsRepository> {
            val livestreamPollDataSource = provide<LivestreamPollDataSource>()
            val pollInteractedDataStore = provide<PollInteractedDataStore>()
            PollEventsRepositoryLiveImpl(
                livestreamPollDataSource = livestreamPollDataSource,
                pollInteractedDataStore = pollInteractedDataStore
            )
        }
        // As with polls, the repository is resolved inside the lambda when the use case is first
        // requested.
        singleProvide<ObserveQuestionUseCase> {
            val questionRepository = provide<QuestionEventsRepository>()
            ObserveQuestionUseCase(questionEventsRepository = questionRepository)
        }
        singleProvide<QuestionEventsRepository> {
            val livestreamQuestionDataSource = provide<LivestreamQuestionDataSource>()
            val questionAnsweredDataStore = provide<QuestionAnsweredDataStore>()
            QuestionEventsRepositoryLiveImpl(
                livestreamQuestionDataSource = livestreamQuestionDataSource,
                questionAnsweredDataStore = questionAnsweredDataStore
            )
        }
        // A singleton, so LiveViewModel and any other consumer in this scope report progress
        // through the same tracker. Its TimeHelper is its own instance because TimeHelper is a
        // factory binding.
        singleProvide<LivestreamProgressTracker> {
            val eventTrackingRepository = provide<EventTrackingRepository>()
            val timeHelper = provide<TimeHelper>()
            val eventTracker = provide<EventTracker>()
            LivestreamProgressTrackerImpl(
                eventTrackingRepository,
                timeHelper,
                eventTracker
            )
        }
    }
    // Feature modules are added to this same scope, so their bindings and the ones declared above
    // can resolve each other.
    module(streamerFeatureScopedModule)
    module(heartFeatureScopedModule)
    module(usernameFeatureScopedModule)
    module(announcementFeatureScopedModule)
    module(livestreamChatFeatureScopedModule)
    module(channelConnectorScopedModule)
    module(shoppingFeatureScopedModule)
    module(showroomGatewayFeatureScopedModule)
}
