/*
 * Keeps the player's own list of feed elements, loaded from FeedRepository, and applies live
 * status and payload updates from the web socket to it. loadFirstFeedElements fills the list once,
 * and loadNextFeedElement then appends one element at a time. Each loaded livestream joins a
 * socket channel, and messages collected in init replace the matching element with an updated
 * copy. Removals are only recorded as ids and filtered out in feedElementsFlow, so the raw list
 * and the playing index still count removed elements. clearData leaves the channels and stops
 * collecting messages.
 */
package com.zendevia.player.pager.internal

import com.zendevia.common.feed.FeedElement
import com.zendevia.common.feed.FeedResource
import com.zendevia.common.feed.Livestream
import com.zendevia.common.feed.Streamable
import com.zendevia.common.livestream.LivestreamReplay
import com.zendevia.common.livestream.LivestreamStatus
import com.zendevia.common.livestream.MultihostLivestreamProviderPayload
import com.zendevia.feed.FeedRepository
import com.zendevia.feed.websocket.FeedWebSocketMessage
import com.zendevia.feed.websocket.FeedWebSocketService
import com.zendevia.logger.LogTarget
import com.zendevia.player.common.BasicFeedElementRepository
import com.zendevia.player.common.PlayerFeedElementRepository
import com.zendevia.player.common.PlayerFeedElementRepositoryResult
import com.zendevia.player.pager.internal.lazy.LazyLoader
import com.zendevia.player.pager.internal.log.PlayerFeedElementRepositoryLogger
import java.util.Collections
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update

internal class PlayerFeedElementRepositoryImpl(
    private val feedRepository: FeedRepository,
    private val feedResource: FeedResource,
    private val feedWebSocketService: FeedWebSocketService,
    private val lazyLoader: LazyLoader,
    private val logger: PlayerFeedElementRepositoryLogger,
) : PlayerFeedElementRepository, BasicFeedElementRepository {

    /**
     * SupervisorJob keeps one failed child from cancelling the other work in this scope, and Main
     * runs socket handling and the combined flow on the UI thread.
     */
    private val uiScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /**
     * Holds ids to hide, not elements, so the raw list keeps its positions. Adding the same id
     * twice only repeats it in this list.
     */
    private val removedElementsFlow = MutableStateFlow<List<String>>(emptyList())

    // Flow for currently played feed elements, copied from feedRepository
    private val playerFeedElementsFlow = MutableStateFlow<List<FeedElement>>(emptyList())
    private var webSocketCollectJob: Job? = null

    /**
     * Recomputes whenever either source emits. For example, raw [a, b, c] with removed [b] yields
     * [a, c]. Eager sharing gives it a value before anyone collects it.
     */
    override val feedElementsFlow: StateFlow<List<FeedElement>> = playerFeedElementsFlow.combine(
        removedElementsFlow
    ) { elements, removedElements ->
        elements.filter {
            !removedElements.contains(it.id)
        }
    }.stateIn(uiScope, SharingStarted.Eagerly, emptyList())

    private val _playingFeedElementIndexFlow = MutableStateFlow(0)
    override val playingFeedElementIndexFlow: MutableStateFlow<Int>
        get() = _playingFeedElementIndexFlow

    init {
        // The job is kept so clearData can stop collection without cancelling uiScope.
        webSocketCollectJob = uiScope.launch {
            feedWebSocketService.webSocketMessages.collect { message ->
                when (message) {
                    is FeedWebSocketMessage.UpdateStatus -> updateStreamableStatus(
                        message.livestreamId,
                        message.status,
                        message.replay
                    )

                    is FeedWebSocketMessage.UpdatePayload -> updateStreamablePayload(
                        message.livestreamId,
                        message.payload
                    )
                }
            }
        }
    }

    internal fun updateStreamableStatus(
        streamableId: String,
        newStatus: LivestreamStatus?,
        newReplay: LivestreamReplay?
    ) {
        // Only searches elements already loaded into the player, so updates for ids outside the
        // loaded list are logged and dropped.
        val streamableElement =
            playerFeedElementsFlow.value.find { it.id == streamableId } as? Streamable
        if (streamableElement == null) {
            logger.e(
                "Cannot update null Streamable element status - $streamableId",
                LogTarget.REMOTE
            )
            return
        }

        // A completed stream becomes REPLAY when a replay exists, either already stored with a URL
        // or arriving in this message. COMPLETED with neither stays COMPLETED, and a null status
        // keeps the old one below.
        val targetStatus = if (
            newStatus == LivestreamStatus.COMPLETED &&
            (streamableElement.replay?.replayUrl != null || newReplay != null)
        ) {
            LivestreamStatus.REPLAY
        } else {
            newStatus
        }

        // A null replay in the message keeps the stored replay rather than clearing it.
        val targetStreamable = when (streamableElement) {
            is Livestream -> streamableElement.copy(
                replay = newReplay ?: streamableElement.replay,
                status = targetStatus ?: streamableElement.status
            )
        }

        updateFeedElement(streamableElement, targetStreamable)
    }

    internal fun updateStreamablePayload(
        streamableId: String,
        newPayload: MultihostLivestreamProviderPayload?
    ) {
        val streamableElement =
            playerFeedElementsFlow.value.find { it.id == streamableId } as? Streamable
        if (streamableElement == null) {
            logger.e(
                "Cannot update null Streamable element payload - $streamableId",
                LogTarget.REMOTE
            )
            return
        }

        // Unlike the status path, a null payload here does overwrite the existing payload.
        val targetStreamable = when (streamableElement) {
            is Livestream -> streamableElement.copy(
                providerInfo = streamableElement.providerInfo.copy(
                    payload = newPayload
                )
            )
            else -> streamableElement
        }
        updateFeedElement(streamableElement, targetStreamable)
    }

    private fun updateFeedElement(
        oldFeedElement: FeedElement,
        newFeedElement: FeedElement
    ) {
        // replaceAll matches by equals, so every entry equal to the old element is swapped. If the
        // list changed in between and no entry matches, nothing is replaced.
        playerFeedElementsFlow.update { current ->
            val updatedList = current.toMutableList()
            Collections.replaceAll(updatedList, oldFeedElement, newFeedElement)
            updatedList.toList()
        }
    }

    /**
     * Only Livestream elements open a channel; other element types are skipped.
     */
    private fun subscribeToWebSocket(feedElements: List<FeedElement>) {
        feedElements
            .filterIsInstance<Streamable>()
            .forEach { streamable ->
                when (streamable) {
                    is Livestream -> {
                        feedWebSocketService.channel(streamable.id)
                    }
                }
            }
    }

    /**
     * The setter indexes the raw, unfiltered list, so the index must lie within it, or the lookup
     * throws before FeedRepository is told.
     */
    override var playingFeedElementIndex: Int
        get() = _playingFeedElementIndexFlow.value
        set(index) {
            // Update current feed element index flow
            _playingFeedElementIndexFlow.value = index

            // Proxy current feed element to feedRepository
            val element = playerFeedElementsFlow.value[index]
            feedRepository.setCurrentFeedElementIndex(element)
        }

    /**
     * Returns null instead of throwing when the index is beyond the loaded list, for example
     * before the first load.
     */
    override val playingFeedElement: FeedElement?
        get() = playerFeedElementsFlow.value.getOrNull(_playingFeedElementIndexFlow.value)

    override val currentElement: FeedElement?
        get() = playingFeedElement

    override val currentElementIndex: Int
        get() = playingFeedElementIndex

    /**
     * Both ends come from FeedRepository's full list, not from the player's partially loaded one.
     */
    override val firstFeedElement: FeedElement?
        get() = feedRepository.feedElements.value.firstOrNull()

    override val lastFeedElement: FeedElement?
        get() = feedRepository.feedElements.value.lastOrNull()

    /**
     * Searches the filtered flow, so a removed id returns null even though it is still in the raw
     * list.
     */
    override fun getFeedElementById(id: String): FeedElement? {
        return feedElementsFlow.value.find { it.id == id }
    }

    /**
     * Compares against the raw list, which grows as loadNextFeedElement appends, so this answers
     * for loaded elements only.
     */
    override fun hasNext(): Boolean {
        return playerFeedElementsFlow.value.lastIndex != _playingFeedElementIndexFlow.value
    }

    override fun hasPrev(): Boolean {
        return _playingFeedElementIndexFlow.value != 0
    }

    /**
     * Only hides the element; the raw list and playing index are left unchanged.
     */
    override fun removeFeedElement(feedElementId: String) {
        removedElementsFlow.update { it + feedElementId }
    }

    /**
     * Runs on IO because FeedRepository and the lazy loader may fetch data.
     */
    override suspend fun loadFirstFeedElements(selectedIndex: Int): PlayerFeedElementRepositoryResult =
        withContext(Dispatchers.IO) {

            // Load first batch of data only if player feed is empty
            if (playerFeedElementsFlow.value.isNotEmpty()) {
                // Repeated calls after a successful load change nothing, including the selected
                // index.
                return@withContext PlayerFeedElementRepositoryResult.Success
            }

            // Proxy data from Feed SDK
            if (feedRepository.feedElements.value.isEmpty()) {
                // FeedRepository is only asked to fetch when its cached list is empty.
                feedRepository.getFeedElements()
            }

            // For a single content, lazy loading is not used
            // We simply take all available feed elements
            val firstFeedElements = if (feedResource is FeedResource.SingleContent) {
                feedRepository.feedElements.value
            } else {
                lazyLoader.loadFirstFeedElements(selectedIndex)
            }

            playerFeedElementsFlow.value = firstFeedElements
            // The index is set even when the list turns out empty, before the error is returned.
            _playingFeedElementIndexFlow.value = selectedIndex

            if (firstFeedElements.isEmpty()) {
                PlayerFeedElementRepositoryResult.Error.EmptyFeed
            } else {
                // Channels are only joined when there is something to watch.
                subscribeToWebSocket(firstFeedElements)
                PlayerFeedElementRepositoryResult.Success
            }
        }

    override suspend fun loadNextFeedElement(): PlayerFeedElementRepositoryResult {
        // No next feed element is loaded for a single content resource
        if (feedResource is FeedResource.SingleContent) {
            return PlayerFeedElementRepositoryResult.Success
        }

        return withContext(Dispatchers.IO) {
            // A null result from the loader adds nothing and still reports Success.
            val nextFeedElement = lazyLoader.loadNextFeedElement()
            val listWithNext = listOfNotNull(nextFeedElement)
            playerFeedElementsFlow.update { it + listWithNext }
            subscribeToWebSocket(listWithNext)
            PlayerFeedElementRepositoryResult.Success
        }
    }

    override fun clearData() {
        // Leaving the channels first and then cancelling the collector stops both the server side
        // and the local handling. uiScope stays alive, so feedElementsFlow keeps its last value.
        feedWebSocketService.leaveAll()
        webSocketCollectJob?.cancel()
        webSocketCollectJob = null
    }

    /**
     * Clears and cancels work in the shared FeedRepository, separately from the player's own state
     * cleared by clearData.
     */
    override fun clearFeedDataSource() {
        feedRepository.clearData()
        feedRepository.cancelJob()
    }
}
