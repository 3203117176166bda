/*
 * Turns player UI events into `Action` values on a shared flow, reports video and shopping
 * analytics, and toggles subtitles or live captions for the current player. `onEvent` is the
 * single entry point for UI input; it syncs player position, calls reporters or subtitle handling,
 * and queues actions through `sendAction`. Subtitle handling calls `onEvent` again to queue
 * `SubtitleOpen`/`SubtitleClose`. `init` must be called to start watching StoryBlock fullscreen
 * changes. `destroy` or `clearScope` cancels `uiScope`, after which queued and later actions are
 * no longer emitted.
 */
package com.zendevia.player.common

import com.zendevia.analyticsevents.HostAppAnalyticsReporter
import com.zendevia.analyticsevents.VideoInfo
import com.zendevia.analyticsevents.player.VideoAnalyticsEvent
import com.zendevia.analyticsevents.player.VideoFinishedEvent
import com.zendevia.analyticsevents.toVideoInfo
import com.zendevia.common.feed.FeedElement
import com.zendevia.common.feed.FeedResource
import com.zendevia.common.feed.Livestream
import com.zendevia.common.feed.Streamable
import com.zendevia.common.feed.Video
import com.zendevia.common.livestream.LivestreamProvider
import com.zendevia.common.livestream.LivestreamStatus
import com.zendevia.datatracking.EventTrackingRepository
import com.zendevia.datatracking.FeedResourceInfoProvider
import com.zendevia.datatracking.PlayTriggerType
import com.zendevia.datatracking.internal.filters.EventFilterDataStore
import com.zendevia.di.GlobalDiScope
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.error.FwErrorReporter
import com.zendevia.player.common.analytics.AnalyticsEventsMapper
import com.zendevia.player.common.analytics.VideoAnalystsReporter
import com.zendevia.player.common.analytics.VideoFinishedReporter
import com.zendevia.player.common.pip.PipObservable
import com.zendevia.player.common.storyblock.StoryBlockCommander
import com.zendevia.player.common.storyblock.StoryBlockCompactStateProvider
import com.zendevia.player.common.storyblock.StoryBlockObservable
import com.zendevia.player.common.tracking.PlayerIdRepository
import com.zendevia.player.common.widget.subtitle.SubtitleHelper
import com.zendevia.player.player.state.StartEventStateContainer
import com.zendevia.shopping.ShoppingTrackingEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

@Suppress("TooManyFunctions", "LongParameterList")
internal class PlayerSharedViewModel(
    private val feedResource: FeedResource,
    private val errorReporter: FwErrorReporter,
    private val playerOrchestrator: PlayerOrchestrator,
    private val playerFeedElementRepository: PlayerFeedElementRepository,
    private val autoPlayOnComplete: Boolean,
    private val enableAutoPauseInStoryBlock: Boolean,
    private val isPlayPauseButtonVisible: Boolean,
    private val storyBlockCompactStateProvider: StoryBlockCompactStateProvider,
    private val storyBlockObservable: StoryBlockObservable,
    private val storyBlockCommander: StoryBlockCommander,
    private val pipObservable: PipObservable,
    private val videoFinishedReporter: VideoFinishedReporter,
    private val embedInstanceId: String,
    private val feedResourceInfoProvider: FeedResourceInfoProvider,
    private val analyticsEventsMapper: AnalyticsEventsMapper,
    private val videoAnalystsReporter: VideoAnalystsReporter,
    private val eventFilterDataStore: EventFilterDataStore,
    private val startEventStateContainer: StartEventStateContainer,
    private val hostAppAnalyticsReporter: HostAppAnalyticsReporter,
    private val eventTrackingRepository: EventTrackingRepository,
    private val playerIdRepository: PlayerIdRepository,
) {
    /**
     * All action emission and the fullscreen collector run here on the main dispatcher; the
     * `SupervisorJob` keeps one failed child from cancelling the others.
     */
    private val uiScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    /**
     * Created with no replay and no buffer, so an action emitted while nothing collects is
     * dropped, and `emit` suspends until every current subscriber has taken it.
     */
    private val _actionFlow = MutableSharedFlow<Action>()
    /**
     * Holds the id last passed to `setVisibleElement`; its initial value stays until that is first
     * called.
     */
    private val _visibleElementId = MutableStateFlow("")
    /**
     * Starts with both ids at their defaults and is replaced by `onUpdateFeedElementState`.
     */
    private val _lastFeedItemFlow = MutableStateFlow(FeedElementState())

    // Resolved lazily from the global DI scope.
    private val subtitleHelper: SubtitleHelper by lazy {
        // Resolved on first access, which happens only in subtitle or caption handling; if the
        // global scope returns null, that access throws `IllegalStateException`.
        val key = createKey("", SubtitleHelper::class.java)
        val value: Any = GlobalDiScope.provide(key, ParametersHolder())
            ?: throw IllegalStateException("No value found for type ${SubtitleHelper::class.java}")
        value as SubtitleHelper
    }

    /**
     * Written only by `setFeedElementsSize` and read only by `repeatMode`; stays 0 until set.
     */
    private var feedElementsSize: Int = 0
    /**
     * Previous fullscreen value, kept so `init` reacts to a transition rather than to every
     * emission.
     */
    private var wasStoryBlockInFullscreen = false

    val actionFlow: SharedFlow<Action> = _actionFlow
    val visibleElementId: StateFlow<String> = _visibleElementId
    val lastFeedItemFlow: Flow<FeedElementState> = _lastFeedItemFlow

    /**
     * Recomputed on each read, checking in order: single content, then auto-play off, then a
     * one-element StoryBlock. Example: a playlist with `autoPlayOnComplete` true in a StoryBlock
     * gives ONE when `feedElementsSize` is 1, and NONE when it is 3.
     */
    val repeatMode: RepeatMode
        get() = when {
            feedResource is FeedResource.SingleContent -> RepeatMode.ONE
            !autoPlayOnComplete -> RepeatMode.ONE
            feedElementsSize == 1 && storyBlockObservable.isStoryBlock() -> RepeatMode.ONE
            else -> RepeatMode.NONE
        }

    /**
     * Queried from the provider on every read, so compact state is never cached here.
     */
    private val isStoryBlockCompactView: Boolean
        get() = storyBlockCompactStateProvider.isInCompactStoryBlockView()

    /**
     * Whether the player should be paused automatically in a compact StoryBlock view: requires
     * [enableAutoPauseInStoryBlock], a [Video] element and a visible play/pause button.
     */
    fun isStoryBlockAutoPause(feedElement: FeedElement?) =
        isStoryBlockCompactView && enableAutoPauseInStoryBlock && feedElement is Video && isPlayPauseButtonVisible

    fun init() {
        storyBlockObservable
            .isStoryBlockFullScreenStateFlow()
            .onEach { isFullscreen ->
                if (!isFullscreen && wasStoryBlockInFullscreen) {
                    // The position is synced before the restart action is queued, so the compact
                    // player can continue from where fullscreen stopped.
                    playerOrchestrator.syncPlayerPosition()
                    sendAction(Action.RestartLivestreamInCompactStoryblock(restartMuted = false))
                }

                // Updated after the check, so the comparison above always sees the value from the
                // previous emission.
                wasStoryBlockInFullscreen = isFullscreen
            }
            .launchIn(uiScope)
    }

    /**
     * Dispatches each UI event. Actions are emitted from new coroutines on `uiScope`, not inline,
     * so collectors see them after this call has queued them.
     */
    fun onEvent(event: UiEvent) {
        when (event) {
            is UiEvent.OnCloseClicked -> {
                // Close syncs position first, then queues `Close` and reports quitting fullscreen
                // when a playable is present.
                playerOrchestrator.syncPlayerPosition()
                sendAction(Action.Close)
                trackCloseFullScreenEvent(event.playable)
            }

            is UiEvent.OnPipClicked -> trackCloseFullScreenEvent(event.playable)

            is UiEvent.OnBackButtonPressed -> playerOrchestrator.syncPlayerPosition()

            is UiEvent.OnMoreClicked -> sendAction(Action.OpenMore(event.feedElement))

            is UiEvent.OnSubtitleClicked -> onSubtitleClicked(event.feedElement)

            is UiEvent.OnCaptionClicked -> onCaptionClicked(event.feedElement)

            is UiEvent.OnNextClicked -> sendAction(Action.GotoNext)

            is UiEvent.OnPrevClicked -> sendAction(Action.GotoPrevious)

            // Object events are matched by equality, so no `is` check is needed.
            UiEvent.OnShoppingClosed -> sendAction(Action.ShoppingClose)

            UiEvent.OnShoppingOpened -> sendAction(Action.ShoppingOpen)

            UiEvent.OnSwipeLockRequired -> sendAction(Action.LockSwipe)

            UiEvent.OnSwipeUnLockRequired -> sendAction(Action.UnlockSwipe)

            is UiEvent.OnVideoPlaybackEnded -> {
                val element = event.feedElement
                // Completion is reported for any non-null element, including an idle livestream.
                if (element != null) {
                    val videoInfo = getVideoInfo(element)
                    sendAnalyticEventVideoCompleted(videoInfo)
                }
                // An IDLE livestream returns here after its completion is reported, so
                // `VideoEnded` is never queued for it.
                if (element is Livestream && element.status == LivestreamStatus.IDLE) return

                sendAction(Action.VideoEnded)
            }

            is UiEvent.VideoPagerLoadingFailed -> sendAction(Action.VideoFeedLoadingFailed)
            is UiEvent.OnFullScreenClicked -> {
                sendAction(Action.NotifyFullScreenClicked)
                trackEnterFullScreenEvent(event.playable)
            }

            UiEvent.OnResumePlayer -> sendAction(Action.ResumePlayer)
            UiEvent.OnStartPlayer -> sendAction(Action.StartPlayer)
            UiEvent.OnEnterViewPort -> sendAction(Action.EnterViewPort)
            UiEvent.OnPausePlayer -> sendAction(Action.PausePlayer)
            UiEvent.OnLeftViewPort -> sendAction(Action.LeftViewPort)
            UiEvent.OnStoryBlockAttached -> sendAction(Action.NotifyStoryBlockAttached)
            UiEvent.OnStoryBlockDetached -> sendAction(Action.NotifyStoryBlockDetached)

            is UiEvent.OnFeedPageChanged -> {
                // Reports completion for the element carried by the event, if any, then always
                // closes the shopping overlay.
                event.feedElement?.let { sendAnalyticEventVideoCompleted(getVideoInfo(it)) }
                closeShoppingOverlayOnPageChange()
            }

            is UiEvent.OnLivestreamCompleted -> {
                // Livestream completion is only reported; no action is queued.
                val videoInfo = getVideoInfo(event.streamable)
                sendAnalyticEventVideoCompleted(videoInfo)
            }

            UiEvent.OnResumePlayerOnPiP -> sendAction(Action.ResumePlayerOnPIP)

            UiEvent.OnSubtitleOpened -> {
                sendAction(Action.SubtitleOpen)
            }

            UiEvent.OnSubtitleClosed -> {
                sendAction(Action.SubtitleClose)
            }
        }
    }

    /**
     * Live captions are toggled in place through the subtitle helper, and `onEvent` is re-entered
     * to queue `SubtitleClose` or `SubtitleOpen`. Any other element opens caption selection
     * instead.
     */
    private fun onCaptionClicked(feedElement: FeedElement) {
        if (isLiveCaption(feedElement)) {
            if (subtitleHelper.isSubtitleOn()) {
                subtitleHelper.turnOffSubtitle()
                onEvent(UiEvent.OnSubtitleClosed)
            } else {
                subtitleHelper.enableLiveTranscription()
                onEvent(UiEvent.OnSubtitleOpened)
            }
        } else {
            sendAction(Action.OpenCaptionSelection(feedElement))
        }
    }

    private fun onSubtitleClicked(feedElement: FeedElement) {
        // The `when` has no else branch, so `Video` and `Livestream` must cover every
        // `FeedElement` subtype for it to compile.
        val subtitles = when (feedElement) {
            is Video -> feedElement.videoSubtitles
            is Livestream -> feedElement.videoSubtitles
        }

        when {
            // With several subtitle tracks, the user picks one through the selection action and
            // the helper is not touched here.
            subtitles.size > 1 -> sendAction(Action.OpenSubtitleSelection(feedElement))
            // With exactly one track, the click toggles it. If it is off, that track's locale is
            // applied and made visible, then `SubtitleOpen` is queued. If it is on, it is hidden
            // and `SubtitleClose` is queued.
            subtitles.size == 1 -> {
                if (!subtitleHelper.isSubtitleOn()) {
                    changeSubtitleLanguage(subtitles.first().locale)
                    playerOrchestrator.currentPlayer?.changeSubtitleVisibility(true)
                    onEvent(UiEvent.OnSubtitleOpened)
                    return
                } else {
                    subtitleHelper.turnOffSubtitle()
                    playerOrchestrator.currentPlayer?.changeSubtitleVisibility(false)
                    onEvent(UiEvent.OnSubtitleClosed)
                }
            }

            else -> onEvent(UiEvent.OnSubtitleClosed)
        }
    }

    /**
     * The player is updated only when one exists, but the helper records the language either way.
     */
    private fun changeSubtitleLanguage(language: String) {
        playerOrchestrator.currentPlayer?.changeSubtitleLanguage(language)
        subtitleHelper.setSelectedLanguage(language)
    }

    /**
     * True only for a `Streamable` from AGORA or IVS that is not in REPLAY. An IVS stream in
     * REPLAY falls through to caption selection.
     */
    private fun isLiveCaption(feedElement: FeedElement): Boolean {
        return feedElement is Streamable &&
            (feedElement.providerInfo.name == LivestreamProvider.AGORA || feedElement.providerInfo.name == LivestreamProvider.IVS) &&
            feedElement.status != LivestreamStatus.REPLAY
    }

    /**
     * Playlist, channel and feed type are read from the provider on each call, so the info
     * reflects the feed at reporting time.
     */
    private fun getVideoInfo(feedElement: FeedElement): VideoInfo {
        val playlistId = feedResourceInfoProvider.getPlaylistId()
        val channelId = feedResourceInfoProvider.getChannelId()
        return feedElement.toVideoInfo(
            embedInstanceId = embedInstanceId,
            feedType = feedResourceInfoProvider.getFeedType(),
            channelId = channelId,
            playlistId = playlistId
        )
    }

    /**
     * Every completion path in `onEvent` goes through here to reach `videoFinishedReporter`.
     */
    private fun sendAnalyticEventVideoCompleted(videoInfo: VideoInfo) {
        videoFinishedReporter.report(VideoFinishedEvent(videoInfo = videoInfo))
    }

    /**
     * Launches one coroutine per action; once `uiScope` is cancelled, the launched coroutine is
     * cancelled before emitting.
     */
    private fun sendAction(action: Action) {
        uiScope.launch { _actionFlow.emit(action) }
    }

    /**
     * Emits the fixed overlay-close action the same way `sendAction` does.
     */
    private fun closeShoppingOverlayOnPageChange() {
        uiScope.launch { _actionFlow.emit(Action.CloseShoppingOverlay) }
    }

    fun isNeedsToSyncPlayerPosition(contentId: String): Boolean {
        return playerOrchestrator.containSyncContent(contentId)
    }

    /**
     * Affects only later reads of `repeatMode`.
     */
    fun setFeedElementsSize(count: Int) {
        feedElementsSize = count
    }

    fun setVisibleElement(elementId: String) {
        _visibleElementId.value = elementId
    }

    /**
     * A missing first or last element yields an empty id. `tryEmit` on a state flow always
     * succeeds, and an equal `FeedElementState` does not notify collectors again.
     */
    fun onUpdateFeedElementState() {
        val firstElementId = playerFeedElementRepository.firstFeedElement?.id.orEmpty()
        val lastElementId = playerFeedElementRepository.lastFeedElement?.id.orEmpty()
        _lastFeedItemFlow.tryEmit(FeedElementState(firstElementId, lastElementId))
    }

    /**
     * A null playable is ignored, and so is a null mapping result; only a mapped event reaches the
     * reporter.
     */
    fun trackCloseFullScreenEvent(playable: Playable?) {
        playable ?: return
        analyticsEventsMapper.mapVideoAnalyticsEvent(
            eventType = VideoAnalyticsEvent.OnClickToQuitFullScreen::class,
            playable = playable
        )?.let { videoAnalystsReporter.report(it) }
    }

    /**
     * Mirrors `trackCloseFullScreenEvent` with the enter-fullscreen event type and the same null
     * handling.
     */
    fun trackEnterFullScreenEvent(playable: Playable?) {
        playable ?: return
        analyticsEventsMapper.mapVideoAnalyticsEvent(
            eventType = VideoAnalyticsEvent.OnClickToFullScreen::class,
            playable = playable
        )?.let { videoAnalystsReporter.report(it) }
    }

    /**
     * Sends nothing when the mapper returns null for this event and element.
     */
    fun handleShoppingEvent(event: ShoppingTrackingEvent, feedElement: FeedElement) {
        analyticsEventsMapper.mapShoppingAnalyticsEvent(event, feedElement)?.let {
            hostAppAnalyticsReporter.report(it)
        }
    }

    /**
     * Queues the break action on the flow and also tells the StoryBlock commander directly.
     */
    fun breakHandleLifecycleManuallyState() {
        sendAction(Action.OnHandleLifecycleManuallyBreak)
        storyBlockCommander.onHandleAppearanceManuallyStateBreak()
    }

    /**
     * Only cancels the scope, unlike `destroy`, which also releases the reporter, stores and
     * repository data.
     */
    fun clearScope() {
        uiScope.cancel()
    }

    /**
     * Start-event state is released first, then the new visible id is recorded, then tracking
     * configs for the old id are removed; a null id skips only its own step.
     */
    fun handlePlayingChanged(oldVideoId: String?, newId: String?) {
        startEventStateContainer.releaseAll()
        newId?.let { playerIdRepository.changeVisibleElementId(it) }
        oldVideoId?.let { eventTrackingRepository.removeConfigModels(it) }
    }

    fun updatePlayTriggerType(type: PlayTriggerType) {
        playerIdRepository.updatePlayTriggerType(type)
    }

    fun notifyFirstFrameRendered() {
        sendAction(Action.HideActivityLoader)
    }

    /**
     * Clears the shared stores before cancelling `uiScope`, which also stops the fullscreen
     * collector started by `init`.
     */
    fun destroy() {
        videoAnalystsReporter.clear()
        eventFilterDataStore.releaseAll()
        startEventStateContainer.releaseAll()
        playerFeedElementRepository.clearData()
        uiScope.cancel()
    }

    fun clearFeedDataSource() {
        playerFeedElementRepository.clearFeedDataSource()
    }

    /**
     * The defaults match the initial value of `_lastFeedItemFlow`.
     */
    data class FeedElementState(
        val firstFeedElementId: String = "",
        val lastFeedElementId: String = "",
    )

    sealed interface UiEvent {
        data class OnCloseClicked(val playable: Playable?) : UiEvent
        data class OnPipClicked(val playable: Playable?) : UiEvent
        object OnBackButtonPressed : UiEvent
        data class OnMoreClicked(val feedElement: FeedElement) : UiEvent
        data class OnSubtitleClicked(val feedElement: FeedElement) : UiEvent
        data class OnCaptionClicked(val feedElement: FeedElement) : UiEvent
        /**
         * The playable on next/previous events is not read by `onEvent`; only the navigation
         * action is queued.
         */
        data class OnNextClicked(val playable: Playable?) : UiEvent
        data class OnPrevClicked(val playable: Playable?) : UiEvent
        object OnShoppingOpened : UiEvent
        object OnShoppingClosed : UiEvent
        object OnSwipeLockRequired : UiEvent
        object OnSwipeUnLockRequired : UiEvent
        /**
         * Its feed element may be null, in which case no completion is reported but `VideoEnded`
         * is still queued.
         */
        class OnVideoPlaybackEnded(val feedElement: FeedElement?) : UiEvent
        object VideoPagerLoadingFailed : UiEvent
        object OnPausePlayer : UiEvent
        object OnLeftViewPort : UiEvent
        object OnEnterViewPort : UiEvent
        object OnResumePlayer : UiEvent
        object OnStartPlayer : UiEvent
        object OnStoryBlockAttached : UiEvent
        object OnStoryBlockDetached : UiEvent
        data class OnFullScreenClicked(val playable: Playable?) : UiEvent
        class OnFeedPageChanged(val feedElement: FeedElement?) : UiEvent
        class OnLivestreamCompleted(val streamable: Streamable) : UiEvent
        object OnResumePlayerOnPiP : UiEvent
        object OnSubtitleClosed : UiEvent
        object OnSubtitleOpened : UiEvent
    }

    /**
     * Actions collected from `actionFlow` by the player UI; several are queued here only through
     * `sendAction` in `onEvent`, `init` or `notifyFirstFrameRendered`.
     */
    sealed interface Action {
        object VideoEnded : Action
        object EnterViewPort : Action
        object LeftViewPort : Action
        object PausePlayer : Action
        object StartPlayer : Action
        /**
         * `init` passes false explicitly, matching the default.
         */
        data class RestartLivestreamInCompactStoryblock(val restartMuted: Boolean = false) : Action
        object ResumePlayer : Action
        data class OpenMore(val feedElement: FeedElement) : Action
        data class OpenSubtitleSelection(val feedElement: FeedElement) : Action
        object GotoNext : Action
        object GotoPrevious : Action
        object VideoFeedLoadingFailed : Action
        object ShoppingOpen : Action
        object ShoppingClose : Action
        object LockSwipe : Action
        object UnlockSwipe : Action
        object CloseShoppingOverlay : Action
        object NotifyFullScreenClicked : Action
        data class VideoFailedToLoad(val feedElementId: String) : Action
        object Close : Action
        object OnPlayerPagerClosed : Action
        data class NotifyStoryBlockFullscreenChanged(val isFullscreen: Boolean) : Action
        object NotifyStoryBlockAttached : Action
        object NotifyStoryBlockDetached : Action
        object ResumePlayerOnPIP : Action
        object OnHandleLifecycleManuallyBreak : Action
        object HideActivityLoader : Action
        data class OpenCaptionSelection(val feedElement: FeedElement) : Action
        object SubtitleClose : Action
        object SubtitleOpen : Action
    }
}
