/*
 * Drives a swipeable player pager: it loads the first feed elements, maps each one to a pager item
 * with a status-dependent id, and exposes loading, error, items and current index as one state
 * flow. Navigation, autoplay on video end and end-of-feed handling all work by writing the
 * repository's playing index. That index flows back into the state and into the page-change
 * watcher started in onCreate. onCreate starts the load and the watcher, and onDestroy cancels the
 * scope that all launched work and the shared state run in. One-off dismiss requests leave through
 * actionsFlow.
 */
package com.zendevia.player.pager.internal

import com.zendevia.common.feed.FeedElement
import com.zendevia.common.feed.Livestream
import com.zendevia.common.feed.Video
import com.zendevia.common.livestream.LivestreamStatus
import com.zendevia.common.player.FeedCompleteAction
import com.zendevia.datatracking.PlayTriggerType
import com.zendevia.datatracking.internal.filters.EventFilterDataStore
import com.zendevia.player.common.AudioStateObservable
import com.zendevia.player.common.PlayerFeedElementRepository
import com.zendevia.player.common.PlayerFeedElementRepositoryResult
import com.zendevia.player.common.PlayerSharedViewModel
import com.zendevia.player.common.analytics.VideoAnalystsReporter
import com.zendevia.player.common.storyblock.StoryBlockCompactStateProvider
import com.zendevia.player.common.storyblock.StoryBlockObservable
import com.zendevia.player.pager.PagerItem
import com.zendevia.player.pager.internal.log.PlayerPagerLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

internal class PlayerPagerViewModel(
    private val playerFeedElementRepository: PlayerFeedElementRepository,
    private val autoPlayOnComplete: Boolean,
    private val storyBlockObservable: StoryBlockObservable,
    private val storyBlockCompactStateProvider: StoryBlockCompactStateProvider,
    private val audioStateObservable: AudioStateObservable,
    private val playerSharedViewModel: PlayerSharedViewModel,
    private val showMuteButton: Boolean,
    private val eventFilterDataStore: EventFilterDataStore,
    private val feedCompleteAction: FeedCompleteAction,
    private val logger: PlayerPagerLogger,
    private val videoAnalystsReporter: VideoAnalystsReporter,
) {

    /**
     * Main.immediate starts launches made on the main thread at once instead of posting them, and
     * SupervisorJob stops one failing child from cancelling the others.
     */
    private val viewModelScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    /**
     * With no replay or buffer, a DismissPlayer emitted while nobody collects is dropped.
     */
    private val _actionsFlow = MutableSharedFlow<Action>()
    val actionsFlow: Flow<Action> = _actionsFlow

    data class State(
        val pagerItems: List<PagerItem> = emptyList(),
        val currentIndex: Int = 0,
        val isLoading: Boolean = false,
        val isError: Boolean = false
    )

    sealed interface Action {
        object DismissPlayer : Action
    }

    private val isLoadingFlow = MutableStateFlow(false)
    /**
     * Only whether this is null reaches State, as isError.
     */
    private val isErrorFlow = MutableStateFlow<PlayerFeedElementRepositoryResult.Error?>(null)
    /**
     * Last index seen by the watcher in onCreate; null until its first emission, so the first
     * index only gets recorded and sends no page-change event.
     */
    private var lastPlayingIndex: Int? = null

    /**
     * combine emits only once all four flows have a value, and every change to any of them
     * rebuilds all pager items. WhileSubscribed stops the upstream when the last collector leaves,
     * and State() is the value until the first emission.
     */
    private val viewStateFlow: StateFlow<State> = combine(
        isLoadingFlow,
        isErrorFlow,
        playerFeedElementRepository.feedElementsFlow,
        playerFeedElementRepository.playingFeedElementIndexFlow
    ) { isLoading, error, feedElements, currentIndex ->
        State(
            pagerItems = feedElements.map { feedElement ->
                feedElement.toPagerItem()
            },
            currentIndex = currentIndex,
            isLoading = isLoading,
            isError = error != null
        )
    }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(), State())

    fun getViewStateFlow() = viewStateFlow

    /**
     * Reads the repository directly, so it can be ahead of the last State emitted.
     */
    fun getCurrentElementIndex(): Int = playerFeedElementRepository.playingFeedElementIndex

    fun onCreate(selectedIndex: Int) {
        setPlayerSound()

        // The error is stored before the loading flag drops, so a failed load never shows as
        // finished without an error.
        viewModelScope.launch {
            isLoadingFlow.value = true
            val result = playerFeedElementRepository.loadFirstFeedElements(selectedIndex)

            if (result is PlayerFeedElementRepositoryResult.Error) {
                isErrorFlow.value = result
            }
            isLoadingFlow.value = false
        }

        viewModelScope.launch {
            // collectLatest cancels unfinished handling when a newer index arrives. The event
            // names the element being left: moving from 2 to 3 reports element 2. A repeated index
            // sends nothing, and the size check skips an index that no longer fits the list.
            playerFeedElementRepository.playingFeedElementIndexFlow.collectLatest { newIndex ->

                val prevIndex = lastPlayingIndex
                val feedElements = playerFeedElementRepository.feedElementsFlow.value

                if (prevIndex != null && prevIndex != newIndex && prevIndex < feedElements.size) {
                    val prevFeedElement = feedElements[prevIndex]

                    playerSharedViewModel.onEvent(
                        PlayerSharedViewModel.UiEvent.OnFeedPageChanged(
                            feedElement = prevFeedElement
                        )
                    )
                }

                lastPlayingIndex = newIndex
            }
        }
    }

    fun onPlayingNewPlayable(index: Int) {
        // The index is written before any loading, so the state and the page-change watcher see
        // the new page at once.
        playerFeedElementRepository.playingFeedElementIndex = index

        // In a compact story block shown fullscreen, the next element is not preloaded.
        val shouldSkipLoadingNextElement = storyBlockObservable.isStoryBlock() &&
                storyBlockCompactStateProvider.isInCompactStoryBlockView() &&
                storyBlockObservable.isInFullscreen()

        if (shouldSkipLoadingNextElement) {
            return
        }

        viewModelScope.launch { playerFeedElementRepository.loadNextFeedElement() }
    }

    /**
     * Smart casting picks the Livestream overload below, so that branch does not recurse. A
     * video's id is its hashCode, so videos with equal hashCode share an id.
     */
    private fun FeedElement.toPagerItem(): PagerItem = when (this) {
        is Video -> PagerItem(
            id = hashCode().toLong(),
            type = PagerItem.ItemType.VIDEO,
            feedElement = this
        )

        is Livestream -> toPagerItem()
    }

    /**
     * Each item type adds its own suffix to the id, so a livestream whose status changes gets a
     * new id and a new page.
     */
    private fun Livestream.toPagerItem(): PagerItem {
        return when (status) {
            LivestreamStatus.IDLE,
            LivestreamStatus.COMPLETED -> {
                toTrailerPagerItem()
            }

            LivestreamStatus.ACTIVE, LivestreamStatus.PAUSED -> {
                toLivePagerItem()
            }

            LivestreamStatus.REPLAY -> {
                // A null replay and a null url both turn into an empty string, so either counts as
                // having no URL. A disabled replay gives the completed item even when a URL
                // exists.
                val hasReplayUrl = replay?.replayUrl.orEmpty().isNotEmpty()
                if (!replayEnabled) {
                    toCompletedPagerItem()
                } else if (hasReplayUrl) {
                    toReplayPagerItem()
                } else {
                    // We should never reach this state
                    logger.e("Something went wrong with Livestream - no replay url")
                    toTrailerPagerItem()
                }
            }
        }
    }

    private fun Livestream.toTrailerPagerItem() = PagerItem(
        id = "${id}TRAILER".hashCode().toLong(),
        type = PagerItem.ItemType.TRAILER,
        feedElement = this
    )

    private fun Livestream.toLivePagerItem() = PagerItem(
        id = "${id}LIVE".hashCode().toLong(),
        type = PagerItem.ItemType.LIVE,
        feedElement = this
    )

    private fun Livestream.toReplayPagerItem() = PagerItem(
        id = "${id}REPLAY".hashCode().toLong(),
        type = PagerItem.ItemType.REPLAY,
        feedElement = this
    )

    private fun Livestream.toCompletedPagerItem() = PagerItem(
        id = "${id}COMPLETE".hashCode().toLong(),
        type = PagerItem.ItemType.COMPLETED,
        feedElement = this
    )

    /**
     * Advances only when autoplay is on and story-block auto-pause is off for the playing element.
     */
    fun onVideoEnded() {
        if (autoPlayOnComplete) {
            val isAutoPauseEnabled = playerSharedViewModel.isStoryBlockAutoPause(playerFeedElementRepository.playingFeedElement)
            if (!isAutoPauseEnabled) {
                goToNextVideoOrHandleEndOfFeed()
            }
        }
    }

    fun onPrevClicked() {
        // The trigger type is set before the index moves, so the play that follows is attributed
        // to the swipe.
        playerSharedViewModel.updatePlayTriggerType(PlayTriggerType.SWIPE_PLAY_LEFT)
        clearVideoAnalystsReporter()
        goToPrevVideo()
    }

    fun onNextClicked() {
        playerSharedViewModel.updatePlayTriggerType(PlayTriggerType.SWIPE_PLAY_RIGHT)
        clearVideoAnalystsReporter()
        goToNextVideo()
    }

    fun clearVideoAnalystsReporter() {
        videoAnalystsReporter.clear()
        // Clears the reporter and releases all held filter data together.
        eventFilterDataStore.releaseAll()
    }

    private fun goToNextVideoOrHandleEndOfFeed() {
        // The next element wins; at the end, a story block or LOOP restarts from index 0, and
        // otherwise the player is dismissed.
        when {
            playerFeedElementRepository.hasNext() -> playNextVideo()
            storyBlockObservable.isStoryBlock() ||
                feedCompleteAction == FeedCompleteAction.LOOP -> restartPlaylist()
            else -> dismiss()
        }
    }

    private fun playNextVideo() {
        playerSharedViewModel.updatePlayTriggerType(PlayTriggerType.AUTOPLAY)
        // Callers check hasNext first; this does no bounds check of its own.
        playerFeedElementRepository.playingFeedElementIndex = playerFeedElementRepository.playingFeedElementIndex + 1
    }

    private fun restartPlaylist() {
        playerSharedViewModel.updatePlayTriggerType(PlayTriggerType.AUTOPLAY)
        playerFeedElementRepository.playingFeedElementIndex = 0
    }

    private fun dismiss() {
        viewModelScope.launch {
            _actionsFlow.emit(Action.DismissPlayer)
        }
    }

    private fun goToPrevVideo() {
        // At the first element nothing happens.
        when {
            playerFeedElementRepository.hasPrev() -> {
                playerFeedElementRepository.playingFeedElementIndex =
                    playerFeedElementRepository.playingFeedElementIndex - 1
            }
        }
    }

    private fun goToNextVideo() {
        when {
            // Unlike going back, the index write runs in a launch; with Main.immediate on the main
            // thread it runs at once.
            playerFeedElementRepository.hasNext() -> viewModelScope.launch {
                playerFeedElementRepository.playingFeedElementIndex = playerFeedElementRepository.playingFeedElementIndex + 1
            }
        }
    }

    fun onDestroy() {
        // Work launched after this never runs, because the scope stays cancelled.
        viewModelScope.cancel()
    }

    private fun setPlayerSound() {
        // With the mute button hidden, playback is unmuted; otherwise the audio state is left as
        // it is.
        if (!showMuteButton) (audioStateObservable.unMute())
    }
}
