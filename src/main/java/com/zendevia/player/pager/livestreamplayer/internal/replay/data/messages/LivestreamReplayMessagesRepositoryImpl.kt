/*
 * Replays recorded livestream chat in step with the playback position. loadCache pages through the
 * private and general message APIs and merges both into one messagesCache. proceedTo and resetTo
 * then publish slices of that cache on messagesFlow. positionInSec is shared between them: a
 * forward step emits only the messages after it, and a backwards seek becomes a reset that
 * republishes everything up to the target.
 */
package com.zendevia.player.pager.livestreamplayer.internal.replay.data.messages

import com.zendevia.common.livestream.LivestreamChatMessage
import com.zendevia.player.pager.livestreamplayer.internal.details.domain.LivestreamDetailsRepository
import com.zendevia.player.pager.livestreamplayer.internal.details.domain.model.LivestreamDetail
import com.zendevia.player.pager.livestreamplayer.internal.replay.domain.ReplayEvent
import com.zendevia.player.pager.livestreamplayer.internal.replay.domain.messages.LivestreamReplayMessagesLoadCacheResult
import com.zendevia.player.pager.livestreamplayer.internal.replay.domain.messages.LivestreamReplayMessagesRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import java.util.TreeSet

internal class LivestreamReplayMessagesRepositoryImpl(
    private val guestId: String,
    private val livestreamId: String,
    private val apiGeneralMessage: LivestreamReplayMessagesApi,
    private val apiPrivateMessage: LivestreamReplayPrivateMessagesApi,
    private val detailRepository: LivestreamDetailsRepository,
) : LivestreamReplayMessagesRepository {
    /**
     * Created with no replay or buffer, so emit suspends until the current collectors take each
     * event, and events emitted with no collector are dropped.
     */
    private val _messagesFlow = MutableSharedFlow<ReplayEvent<LivestreamChatMessage>>()
    override val messagesFlow: Flow<ReplayEvent<LivestreamChatMessage>> = _messagesFlow

    private val messagesCache: MutableList<LivestreamChatMessage> = mutableListOf()
    private var positionInSec: Double = 0.0
    /**
     * Paging cursors for each API: null means that stream is fully fetched, and 0.0 means paging
     * starts from the beginning.
     */
    private var generalSince: Double? = 0.0
    private var privateSince: Double? = 0.0
    private var livestreamDetail: LivestreamDetail? = null

    private suspend fun isChatInReplayEnabled(): Boolean {
        // A fetched detail is kept for later calls. A failed fetch is not kept, so the next call
        // retries, and until then chat counts as disabled.
        livestreamDetail?.let { return it.chatInReplayEnabled }
        detailRepository.getLivestreamDetail().getOrNull()?.let {
            livestreamDetail = it
        }
        return livestreamDetail?.chatInReplayEnabled ?: false
    }

    /**
     * A private group goes before the first general message with a strictly later time, so on a
     * tie the general message comes first. General messages at 5 and 10 with groups at 3 and 10
     * give group 3, 5, 10, then group 10 from the final drain. The result is appended to
     * messagesCache.
     */
    private fun mergeMessages(
        privateMessagesSet: TreeSet<Pair<Double, List<LivestreamChatMessage>>>,
        messages: List<LivestreamChatMessage>
    ) {
        val sortedMessages = mutableListOf<LivestreamChatMessage>()

        var i = 0
        messages.forEach { messageBroadcast ->
            val timePosition = messageBroadcast.elapsedTime

            var shouldLoop = true
            while (shouldLoop) {
                val firstPrivateMessage = privateMessagesSet.firstOrNull()
                if (firstPrivateMessage != null && firstPrivateMessage.first < timePosition) {
                    val messagesToAdd = privateMessagesSet.pollFirst()
                    messagesToAdd.second.sortedBy { it.elapsedTime }.forEach {
                        sortedMessages.add(it)
                    }
                } else {
                    // i advances with forEach, so messages[i++] is the current messageBroadcast.
                    sortedMessages.add(messages[i++])
                    shouldLoop = false
                }
            }
        }

        while (privateMessagesSet.isNotEmpty()) {
            privateMessagesSet.pollFirst().second.sortedBy { it.elapsedTime }.forEach {
                sortedMessages.add(it)
            }
        }

        messagesCache.addAll(sortedMessages)
    }

    private suspend fun proceedMessages(newPositionInSec: Double) {
        // The window is (old, new], because a message exactly at the old position was already
        // emitted by the previous step or reset.
        val messagesToTrigger = messagesCache
            .filter { it.elapsedTime > positionInSec && it.elapsedTime <= newPositionInSec }

        positionInSec = newPositionInSec
        messagesToTrigger.forEach {
            _messagesFlow.emit(ReplayEvent.NewEvent(it))
        }
    }

    override suspend fun loadCache(): LivestreamReplayMessagesLoadCacheResult {
        if (!isChatInReplayEnabled()) return LivestreamReplayMessagesLoadCacheResult.Success

        val privateMessagesCache =
            TreeSet<Pair<Double, List<LivestreamChatMessage>>>(compareBy { it.first })
        val messagesFromApi = mutableListOf<LivestreamChatMessage>()

        // A private failure only ends private paging, so the replay keeps whatever private pages
        // have already arrived.
        while (privateSince != null) {
            when (val result =
                apiPrivateMessage.getMessages(livestreamId, requireNotNull(privateSince), guestId)) {
                is LivestreamReplayPrivateMessagesApiResult.Success -> {
                    result.messages.entries.groupBy { it.elapsedTime }
                        .forEach { (seconds, message) ->
                            val existing = privateMessagesCache.ceiling(seconds to emptyList())
                                ?.takeIf { it.first == seconds }?.second.orEmpty()
                            privateMessagesCache.remove(seconds to existing)
                            privateMessagesCache.add(seconds to existing + message)
                        }
                    privateSince = result.messages.since
                }

                is LivestreamReplayPrivateMessagesApiResult.Failed -> {
                    privateSince = null
                }
            }
        }

        while (generalSince != null) {
            when (val result =
                apiGeneralMessage.getMessages(livestreamId, requireNotNull(generalSince))) {
                is LivestreamReplayMessagesApiResult.Success -> {
                    messagesFromApi.addAll(result.messages.entries)
                    generalSince = result.messages.since
                }

                is LivestreamReplayMessagesApiResult.Failed -> {
                    // Both cursors return to the start so that a retry refetches everything;
                    // private pages gathered in this call are lost with the local set.
                    generalSince = 0.0
                    privateSince = 0.0
                    return LivestreamReplayMessagesLoadCacheResult.Failed(result.throwable)
                }
            }
        }

        // Once both cursors are null, a later loadCache fetches nothing and appends nothing.
        mergeMessages(privateMessagesCache, messagesFromApi)

        return LivestreamReplayMessagesLoadCacheResult.Success
    }

    override suspend fun proceedTo(newPositionInSec: Double) {
        // chat is disabled
        if (!isChatInReplayEnabled()) return

        if (newPositionInSec < positionInSec) {
            resetTo(newPositionInSec)
        } else {
            proceedMessages(newPositionInSec)
        }
    }

    override suspend fun resetTo(newPositionInSec: Double) {
        positionInSec = newPositionInSec
        val newMessages =
            messagesCache.filter { it.elapsedTime <= newPositionInSec }.sortedBy { it.elapsedTime }
        _messagesFlow.emit(ReplayEvent.ResetEvent(newMessages))
    }
}
