/*
 * Holds the player's paged list of feed elements, loaded once from the main feed or a lazy loader,
 * then grown one element at a time, with livestream elements kept current from websocket messages.
 * Raw elements sit in a private state flow. Removals are a separate list of ids that the public
 * flow filters out, so removing never edits the raw list. Each loaded livestream is subscribed to
 * its channel, and status or payload messages replace that element in the raw list.
 * setPlayingIndex indexes the list that getFeeds fills.
 */
package com.zendevia.player.pager.internal

import com.zendevia.common.feed.FeedElement
import com.zendevia.common.feed.FeedResource
import com.zendevia.common.feed.Livestream
import com.zendevia.common.livestream.LivestreamReplay
import com.zendevia.common.livestream.LivestreamStatus
import com.zendevia.common.livestream.MultihostLivestreamProviderPayload
import com.zendevia.feed.FeedRepository
import com.zendevia.feed.websocket.FeedWebSocketMessage
import com.zendevia.feed.websocket.FeedWebSocketService
import com.zendevia.logger.LogTarget
import com.zendevia.player.common.BasicFeedElementRepository
import com.zendevia.player.pager.internal.lazy.LazyLoader
import com.zendevia.player.pager.internal.log.PlayerFeedElementRepositoryLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import java.util.Collections

@Suppress("TooManyFunctions")
internal class PlayerFeedElementRepository(
    private val feedRepository: FeedRepository,
    private val feedResource: FeedResource,
    private val feedWebSocketService: FeedWebSocketService,
    private val lazyLoader: LazyLoader,
    private val logger: PlayerFeedElementRepositoryLogger
) : BasicFeedElementRepository {

    /**
     * SupervisorJob keeps a failure in one child, such as the websocket collector, from cancelling
     * the eager sharing of the public flow.
     */
    private val uiScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /**
     * Ids hidden by removeFeedElement are kept apart from the raw list, so later appends and
     * livestream updates are still filtered.
     */
    private val _removedElementsFlow: MutableStateFlow<List<String>> = MutableStateFlow(emptyList())
    private val _playerFeedElementsFlow: MutableStateFlow<List<FeedElement>> =
        MutableStateFlow(emptyList())
    /**
     * Sharing starts eagerly, so value is current even with no collectors.
     */
    val playerFeedElementsFlow: StateFlow<List<FeedElement>> = combine(
        _playerFeedElementsFlow,
        _removedElementsFlow
    ) { feedElements, removedElements ->
        feedElements.filter { feedElement -> feedElement.elementId !in removedElements }
    }.stateIn(uiScope, SharingStarted.Eagerly, emptyList())
    private val _currentIndexFlow = MutableStateFlow(0)

    /**
     * The mutable flow itself is exposed, so a write here changes the index without the
     * feedRepository notification that setPlayingIndex makes.
     */
    val currentIndexFlow: MutableStateFlow<Int> get() = _currentIndexFlow

    init {
        // The collector lives as long as uiScope; message types other than the two handled here
        // are ignored.
        uiScope.launch {
            feedWebSocketService.webSocketMessages.collect { feedWebSocketMessage ->
                when (feedWebSocketMessage) {
                    is FeedWebSocketMessage.UpdateStatus -> updateLivestreamStatus(
                        elementId = feedWebSocketMessage.livestreamId,
                        newStatus = feedWebSocketMessage.status,
                        newReplay = feedWebSocketMessage.replay
                    )
                    is FeedWebSocketMessage.UpdatePayload -> updateLivestreamPayload(
                        elementId = feedWebSocketMessage.livestreamId,
                        newPayload = feedWebSocketMessage.payload
                    )
                    else -> Unit
                }
            }
        }
    }

    @Suppress("LongMethod")
    internal fun updateLivestreamStatus(
        elementId: String,
        newStatus: LivestreamStatus?,
        newReplay: LivestreamReplay?
    ) {
        val livestream = _playerFeedElementsFlow.value.firstOrNull { it.elementId == elementId }
        if (livestream !is Livestream) {
            logger.e(
                "Cannot update null Livestream element - $elementId",
                LogTarget.REMOTE
            )
            return
        }
        // Worked cases: COMPLETED with an existing replayUrl or a new replay becomes REPLAY.
        // COMPLETED with neither stays COMPLETED. A null status falls through and keeps the old
        // status below.
        val updatedStatus =
            if (newStatus == LivestreamStatus.COMPLETED && (livestream.replay?.replayUrl != null || newReplay != null)) {
                LivestreamStatus.REPLAY
            } else {
                newStatus
            }

        val status = updatedStatus ?: livestream.status
        // A null replay keeps the existing one, so a message cannot clear it.
        val replay = newReplay ?: livestream.replay

        updateFeedElement(livestream, livestream.copy(replay = replay, status = status))
    }

    internal fun updateLivestreamPayload(
        elementId: String,
        newPayload: MultihostLivestreamProviderPayload?
    ) {
        val livestream = _playerFeedElementsFlow.value.firstOrNull { it.elementId == elementId }
        if (livestream !is Livestream) {
            logger.e(
                "Cannot update null Livestream element - $elementId",
                LogTarget.REMOTE
            )
            return
        }
        // Only the payload inside providerInfo changes, and a null payload is written as given,
        // unlike the status update, which keeps old values on null.
        updateFeedElement(
            livestream,
            livestream.copy(providerInfo = livestream.providerInfo.copy(payload = newPayload))
        )
    }

    private fun updateFeedElement(feedElement: FeedElement, newFeedElement: FeedElement) {
        _playerFeedElementsFlow.update { currentFeedElements ->
            val updatedFeedElementsList = currentFeedElements.toMutableList()
            // Matching uses equals, so every element equal to the old one is replaced. If the
            // element changed between lookup and this update, nothing matches and the list stays
            // as it was.
            Collections.replaceAll(updatedFeedElementsList, feedElement, newFeedElement)
            updatedFeedElementsList.toList()
        }
    }

    private fun subscribeToWebSocket(feedElements: List<FeedElement>) {
        feedElements.filterIsInstance<Livestream>()
            .forEach { livestream -> feedWebSocketService.channel(livestream.elementId) }
    }

    /**
     * The first and last elements come from the main feed, not from the player list.
     */
    override val firstFeedElement: FeedElement?
        get() = feedRepository.feedElements.value.firstOrNull()

    override val currentElement: FeedElement?
        get() = _playerFeedElementsFlow.value.getOrNull(_currentIndexFlow.value)

    override val currentElementIndex: Int
        get() = _currentIndexFlow.value

    override val lastFeedElement: FeedElement?
        get() = feedRepository.feedElements.value.lastOrNull()

    override fun getFeedElementById(id: String): FeedElement? {
        return playerFeedElementsFlow.value.firstOrNull { it.elementId == id }
    }

    @Suppress("ReturnCount")
    suspend fun getFeeds(selectedIndex: Int): PlayerFeedResult = withContext(Dispatchers.IO) {
        // stop if player feeds are already loaded
        if (_playerFeedElementsFlow.value.isNotEmpty()) return@withContext PlayerFeedResult.Success

        // check if we have main feed otherwise request
        if (feedRepository.feedElements.value.isEmpty()) {
            feedRepository.getFeedElements()
        }

        // SingleContent plays the whole main feed; otherwise the lazy loader's first batch for
        // selectedIndex is used.
        val result = if (feedResource is FeedResource.SingleContent) {
            feedRepository.feedElements.value
        } else {
            lazyLoader.loadFirstFeedElements(selectedIndex)
        }
        subscribeToWebSocket(result)
        // Messages arriving before this assignment find no element and are only logged.
        _playerFeedElementsFlow.value = result
        // selectedIndex is stored without a range check; currentElement then returns null if it
        // falls outside result.
        _currentIndexFlow.value = selectedIndex

        return@withContext if (result.isNotEmpty()) {
            PlayerFeedResult.Success
        } else {
            PlayerFeedResult.Error.EmptyFeed()
        }
    }

    suspend fun getNextFeeds(): PlayerFeedResult {
        // A single-content feed never grows, so paging reports success without loading.
        if (feedResource is FeedResource.SingleContent) return PlayerFeedResult.Success

        return withContext(Dispatchers.IO) {
            // A null from the loader becomes an empty chunk, and the call still reports Success.
            val nextChunk = lazyLoader.loadNextFeedElement()?.let { return@let listOf(it) } ?: emptyList()
            subscribeToWebSocket(nextChunk)
            _playerFeedElementsFlow.update { playerFeedElements ->
                playerFeedElements + nextChunk
            }
            return@withContext PlayerFeedResult.Success
        }
    }

    fun setPlayingIndex(index: Int) {
        _currentIndexFlow.value = index
        // Indexes the raw list, not the filtered one. The index flow is already set when this
        // throws for an out-of-range index.
        val currentFeedElement = _playerFeedElementsFlow.value[index]
        feedRepository.setCurrentFeedElementIndex(currentFeedElement)
    }

    fun getPlayingIndex() = _currentIndexFlow.value
    /**
     * Uses the raw list, so removed elements still count: with five loaded and index 4, hasNext is
     * false.
     */
    fun hasNext() = _playerFeedElementsFlow.value.lastIndex != _currentIndexFlow.value
    fun hasPrev() = _currentIndexFlow.value != 0
    fun removeFeedElement(feedElementId: String) {
        // A repeated id is appended again; filtering gives the same result.
        _removedElementsFlow.update {
            it + feedElementId
        }
    }
}
