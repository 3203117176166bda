package com.zendevia.player.pager.videoplayer.internal

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zendevia.common.feed.Video
import com.zendevia.datatracking.EventTracker
import com.zendevia.datatracking.TrackingEvent
import com.zendevia.player.common.Playable
import com.zendevia.player.common.PlayerFeedElementRepository
import com.zendevia.player.common.storyblock.StoryBlockCompactStateProvider
import com.zendevia.player.common.storyblock.StoryBlockObservable
import com.zendevia.player.common.widget.more.MoreOptionsViewHelper
import com.zendevia.uikit.toPlayable
import com.google.common.annotations.VisibleForTesting
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch

class VideoPlayerViewModel(
    private val playId: String,
    private val videoId: String,
    private val moreOptionsViewHelper: MoreOptionsViewHelper,
    private val storyBlockCompactStateProvider: StoryBlockCompactStateProvider,
    private val storyBlockObservable: StoryBlockObservable,
    private val playerFeedElementRepository: PlayerFeedElementRepository,
    private val eventTracker: EventTracker
) : ViewModel() {

    sealed interface Action {
        object Start : Action
        object Pause : Action
        object Resume : Action
        data class Prepare(val playable: Playable, val playWhenReady: Boolean = false) : Action
        data class SeekTo(val position: Long) : Action
        data class ReportVisibilityToCta(
            val isVisible: Boolean
        ) : Action
    }

    /**
     * No replay or buffer, so an action emitted while nothing collects is dropped, and emit
     * suspends until every collector has taken it.
     */
    private val _actionsFlow = MutableSharedFlow<Action>()
    val actionsFlow: SharedFlow<Action> = _actionsFlow

    private var isShoppingOpen: Boolean = false

    @VisibleForTesting
    val latestVisibilityState = AtomicBoolean(false)

    /**
     * Resume is blocked only when the story block is both fullscreen and in its compact view;
     * either one alone still allows it.
     */
    private fun shouldResumeIfStoryBlock(): Boolean {
        return !storyBlockObservable.isInFullscreen() || !storyBlockCompactStateProvider.isInCompactStoryBlockView()
    }

    /**
     * Each action gets its own coroutine, so a slow collector does not block the caller.
     */
    private fun sendAction(action: Action) {
        viewModelScope.launch {
            _actionsFlow.emit(action)
        }
    }

    fun onViewCreated() {
        // Throws when the element is missing or is not a Video.
        val video = (playerFeedElementRepository.getFeedElementById(videoId) as? Video) ?: throw IllegalArgumentException(
            "Feed element not a video"
        )
        // Prepared with playWhenReady false, so playback waits for a Start action.
        sendAction(Action.Prepare(video.toPlayable(), false))
    }

    fun onShoppingOpen() {
        isShoppingOpen = true
    }

    fun onShoppingClosed() {
        isShoppingOpen = false
    }

    fun onResumed(isVisible: Boolean, wasPlayingBeforeOnPause: Boolean = true) {
        if (isVisible &&
            !isShoppingOpen &&
            !moreOptionsViewHelper.isVisible &&
            shouldResumeIfStoryBlock() &&
            wasPlayingBeforeOnPause
        ) {
            sendAction(Action.Resume)
        }
    }

    fun onVisibilityChanged(isVisible: Boolean) {
        // Repeated reports of the same visibility send nothing.
        if (latestVisibilityState.get() == isVisible) {
            return
        }
        latestVisibilityState.set(isVisible)
        if (isVisible) {
            sendAction(Action.Start)
        } else {
            // Hiding also rewinds to 0, so the page plays from the start when shown again.
            sendAction(Action.Pause)
            sendAction(Action.SeekTo(0))
        }
        sendAction(Action.ReportVisibilityToCta(isVisible))
    }

    fun onQuestionOpened(isOpen: Boolean) {
        // Ignored while hidden, so a question closing on an off-screen page never resumes it.
        if (!latestVisibilityState.get()) {
            return
        }
        val action = if (isOpen) Action.Pause else Action.Resume
        sendAction(action)
    }

    fun onPollAnswered(selectedOption: String) {
        val feedElement = playerFeedElementRepository.getFeedElementById(videoId)
        feedElement?.let {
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
        val feedElement = playerFeedElementRepository.getFeedElementById(videoId)
        feedElement?.let {
            eventTracker.track(
                TrackingEvent.Interactions.SubmitQuestionResponse(
                    playable = it.toPlayable(),
                    playId = playId
                )
            )
        }
    }

    fun onPlayerPagerClosed() {
        // Completion is tracked only for the page that is visible when the pager closes.
        if (latestVisibilityState.get()) {
            val feedElement = playerFeedElementRepository.getFeedElementById(videoId)
            feedElement?.let {
                eventTracker.track(
                    TrackingEvent.VisitorEvent.OnVideoCompleted(
                        playable = it.toPlayable(),
                        playId = playId
                    )
                )
            }
        }
    }
}
