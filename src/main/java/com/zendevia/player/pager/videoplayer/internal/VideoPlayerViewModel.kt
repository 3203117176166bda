/*
 * Serves one video page of a pager: it turns view callbacks (creation, resume, visibility,
 * shopping, questions) into player `Action`s emitted on `actionsFlow`, and forwards tracking to
 * the optional `TrackingCommander` and the `EventTracker`. `onViewCreated` sends `Prepare`, and
 * `onVisibilityChanged` then starts, pauses and rewinds the player. `latestVisibilityState`,
 * `isShoppingOpen` and the base class's `wasPlayingBeforeOnPause` decide which later calls
 * actually send an action. With `VideoPlayerVersion.V2` every action is rewritten into
 * `Action.Player` just before it is emitted.
 */
package com.zendevia.player.pager.videoplayer.internal

import androidx.lifecycle.viewModelScope

import com.zendevia.common.feed.FeedElement
import com.zendevia.common.feed.Video
import com.zendevia.common.player.VideoPlayerVersion
import com.zendevia.datatracking.EventTracker
import com.zendevia.datatracking.TrackingEvent
import com.zendevia.datatracking.analytics.GeneralTrackingEvent
import com.zendevia.datatracking.analytics.InteractionTrackingEvent
import com.zendevia.feed.fullscreen.FullscreenStateHolder
import com.zendevia.player.common.Playable
import com.zendevia.player.common.PlayerAction
import com.zendevia.player.common.PlayerFeedElementRepository
import com.zendevia.player.common.storyblock.StoryBlockCompactStateProvider
import com.zendevia.player.common.storyblock.StoryBlockObservable
import com.zendevia.player.common.tracking.TrackingCommander
import com.zendevia.player.common.videoPlayer.AutoPlayVideoViewModel
import com.zendevia.player.common.widget.more.MoreOptionsViewHelper
import com.zendevia.player.lifecycle.PlayerEvent
import com.zendevia.shopping.ShoppingTrackingEvent
import com.zendevia.uikit.toPlayable
import com.google.common.annotations.VisibleForTesting

import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch

internal class VideoPlayerViewModel(
    private val playId: String,
    private val videoId: String,
    private val moreOptionsViewHelper: MoreOptionsViewHelper,
    private val storyBlockCompactStateProvider: StoryBlockCompactStateProvider,
    private val storyBlockObservable: StoryBlockObservable,
    private val playerFeedElementRepository: PlayerFeedElementRepository,
    private val eventTracker: EventTracker,
    val enableAutoPlayInStoryBlock: Boolean,
    private val enableAutoPauseInStoryBlock: Boolean,
    private val isPlayPauseButtonVisible: Boolean,
    handleAppearanceManually: Boolean = false,
    /** V2 pages get their player actions as [Action.Player]; V1 pages the plain actions. */
    private val playerVersion: VideoPlayerVersion = VideoPlayerVersion.V1,
    private val trackingCommander: TrackingCommander? = null,
    private val fullscreenStateHolder: FullscreenStateHolder? = null,
    private val embedInstanceId: String = "",
) : AutoPlayVideoViewModel(
    storyBlockObservable,
    storyBlockCompactStateProvider,
    enableAutoPlayInStoryBlock,
    handleAppearanceManually
){

    /**
     * Created with no replay and no buffer, so an action emitted while nothing collects is
     * dropped; a collector must subscribe before `onViewCreated` to receive `Prepare`.
     */
    private val _actionsFlow: MutableSharedFlow<Action> = MutableSharedFlow()
    val actionsFlow: SharedFlow<Action> = _actionsFlow

    private var isShoppingOpen = false
    /**
     * Looked up once at construction; when the repository has no element it stays null, and the
     * poll, question and pager-closed tracking below then does nothing.
     */
    private val video: FeedElement? = playerFeedElementRepository.getFeedElementById(videoId)

    interface Action {
        data class Prepare(val playable: Playable, val playWhenReady: Boolean = false) : Action
        object Start : Action
        object Pause : Action
        object Resume : Action
        data class SeekTo(val position: Long) : Action
        data class ReportVisibilityToCta(val isVisible: Boolean) : Action
        data class Player(val action: PlayerAction) : Action
    }

    /**
     * Each action is emitted in its own coroutine in `viewModelScope`, so a suspending `emit`
     * never blocks the calling UI callback.
     */
    private fun sendAction(action: Action) {
        viewModelScope.launch {
            _actionsFlow.emit(if (playerVersion == VideoPlayerVersion.V2) action.toPlayerAction() else action)
        }
    }

    /** The V2 form of a plain action: the player actions wrapped in [Action.Player]. */
    private fun Action.toPlayerAction(): Action = when (this) {
        is Action.Prepare -> Action.Player(PlayerAction.Prepare(playable, playWhenReady))
        // Start becomes `PlayerAction.Play`. `ReportVisibilityToCta` and an already wrapped
        // `Player` fall to the else branch and are emitted unchanged.
        Action.Start -> Action.Player(PlayerAction.Play)
        Action.Pause -> Action.Player(PlayerAction.Pause)
        Action.Resume -> Action.Player(PlayerAction.Resume)
        is Action.SeekTo -> Action.Player(PlayerAction.SeekTo(position))
        else -> this
    }

    /**
     * False when no holder was passed in.
     */
    val isFullScreen: Boolean
        get() = fullscreenStateHolder?.isFullscreen(embedInstanceId) ?: false

    /**
     * Set only by `onTrackImpressionEventManually` and never reset, so each view model tracks at
     * most one manual impression.
     */
    private var isImpressionTrackedManually = false

    fun onGeneralEvent(event: GeneralTrackingEvent) {
        trackingCommander?.onGeneralEvent(event)
    }

    fun onPlayerEvent(event: PlayerEvent) {
        trackingCommander?.onPlayerEvent(event)
    }

    fun handleShoppingEvent(event: ShoppingTrackingEvent, feedElement: FeedElement) {
        trackingCommander?.handleShoppingEvent(event)
    }

    fun onInteractionsEvent(event: InteractionTrackingEvent) {
        trackingCommander?.handleInteractionsEvent(event)
    }

    /** The impression of a page whose appearance the story block handles itself; sent once. */
    fun onTrackImpressionEventManually() {
        if (isImpressionTrackedManually) return
        // The flag is set before the event is sent, so a second call returns early at the check
        // above.
        isImpressionTrackedManually = true
        onGeneralEvent(GeneralTrackingEvent.IMPRESSION)
    }

    override fun onCleared() {
        super.onCleared()
        // The commander is cleared after the base class cleans up; with no commander nothing
        // happens.
        trackingCommander?.onClear()
    }

    /**
     * Starts false, so a first `onVisibilityChanged(false)` counts as a repeat and sends nothing.
     */
    @VisibleForTesting
    val latestVisibilityState = AtomicBoolean(false)

    /**
     * True only in the compact story block view with auto-pause enabled and the play/pause button
     * shown.
     */
    val isStoryBlockAutoPause get() = storyBlockCompactStateProvider.isInCompactStoryBlockView()
        && enableAutoPauseInStoryBlock
        && isPlayPauseButtonVisible

    /**
     * A fresh lookup rather than the cached `video`: anything that is not a `Video`, null
     * included, throws `IllegalArgumentException`. `Prepare` uses `playWhenReady = false`, so
     * playback waits for `Start`.
     */
    fun onViewCreated() {
        when (val feedElement = playerFeedElementRepository.getFeedElementById(videoId)) {
            is Video ->  sendAction(Action.Prepare(feedElement.toPlayable(), false))
            else -> throw IllegalArgumentException("Feed element not a video")
        }
    }

    fun onShoppingOpen() {
        isShoppingOpen = true
    }

    fun onShoppingClosed() {
        isShoppingOpen = false
    }

    /**
     * Resumes only when every guard passes. For example, if the page is visible but the shopping
     * view is open, or the more-options view is shown, nothing is sent.
     */
    fun onResumed(isVisible: Boolean, lastPlayingState: Boolean = wasPlayingBeforeOnPause) {
        if (
            isVisible &&
            !isShoppingOpen &&
            !moreOptionsViewHelper.isVisible() &&
            shouldResumeIfStoryBlock() && lastPlayingState /* Resume unless paused before */
        ) {
            sendAction(Action.Resume)
        }
    }

    /**
     * @param isVisible Indicates if video view / element to track is visible in current screen
     */
    fun onVisibilityChanged(
        isVisible: Boolean,
    ) {
        // Ignore repeated visibility states
        if (latestVisibilityState.get() == isVisible) {
            // For example, two calls with true in a row: the second returns here without sending
            // `Start` again.
            return
        }
        latestVisibilityState.set(isVisible)
        if (isVisible) {
            // Outside the compact story block view a visible page always starts; inside it, it
            // starts only if the base class allows autoplay.
            if (
                !storyBlockCompactStateProvider.isInCompactStoryBlockView() ||
                shouldAutoPlayIfInStoryCompactMode()
            ) {
                sendAction(Action.Start)
            }
        } else {
            // Pause is followed by a rewind to position 0, so the next time the page appears it
            // plays from the start.
            sendAction(Action.Pause)
            sendAction(Action.SeekTo(0))
        }
        // The CTA is told about every real change in both directions, after the player actions are
        // sent.
        sendAction(Action.ReportVisibilityToCta(isVisible))
    }

    fun onQuestionOpened(isOpen: Boolean) {
        // Ignored while the page is hidden, so closing a question on an off-screen page cannot
        // resume its playback.
        if (!latestVisibilityState.get()) return
        val action = if (isOpen) Action.Pause else Action.Resume
        sendAction(action)
    }

    fun onPollAnswered(selectedOption: String) {
        // Uses the `video` cached at construction, with the element converted to a `Playable` for
        // the event.
        video?.let {
            eventTracker.track(
                TrackingEvent.Interactions.SubmitPollResponse(
                    playable = it.toPlayable(),
                    playId = playId,
                    answerText = selectedOption
                )
            )
        }
    }

    fun onQuestionInteractionAnswered() {
        video?.let {
            eventTracker.track(
                TrackingEvent.Interactions.SubmitQuestionResponse(
                    playable = it.toPlayable(),
                    playId = playId
                )
            )
        }
    }

    fun onPlayerPagerClosed() {
        (video)?.let { playableVideo ->
            if (latestVisibilityState.get()) {
                eventTracker.track(
                    TrackingEvent.VisitorEvent.OnVideoCompleted(
                        playable = playableVideo.toPlayable(),
                        playId = playId
                    )
                )
            }
        }
    }
}
