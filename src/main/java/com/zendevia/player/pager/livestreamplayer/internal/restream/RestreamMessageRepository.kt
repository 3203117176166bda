/*
 * Replays the chat of a restreamed livestream in step with playback time. startPollingChatMessages
 * resets both cursors and launches a loop that calls handleActivePolling on each pass. Each pass
 * measures playback from the stream's start time and tops up the MessageTimeline when too little
 * lies ahead. It then emits the messages now due on messagesFlow. Public and private messages are
 * fetched in parallel on Dispatchers.IO, and each source keeps its own cursor, publicSince or
 * privateSince, which becomes null once that source is exhausted.
 */
package com.zendevia.player.pager.livestreamplayer.internal.restream

import com.zendevia.common.feed.Livestream
import com.zendevia.common.feed.Streamable
import com.zendevia.common.util.TimeHelper
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.domain.ChatMessage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlin.time.DurationUnit
import kotlin.time.toDuration

internal class RestreamMessageRepository(
    private val livestreamId: String,
    private val guestId: String,
    private val messageLoader: RestreamMessageLoader,
    private val timeHelper: TimeHelper,
    private val streamable: Streamable
) {
    companion object {
        /**
         * Used twice: as the playback age past which the backlog is fetched in one go, and as how
         * far behind the playhead a cursor may lag.
         */
        private const val BUFFER_TIME_SECONDS = 10
        /**
         * Counted in timeline units ahead of the current position; below this, more messages are
         * loaded.
         */
        private const val TIMELINE_BUFFER_SIZE = 50L
        private const val SAFETY_OFFSET_MILLIS = 10L
        private const val LOAD_MESSAGES_MAX_SIZE = 200
        private const val LOAD_MESSAGES_BUFFER_TIME_SECONDS = 10
        /**
         * Compared with <=, so a load can still run at exactly this many queued messages.
         */
        private const val MAX_MESSAGES_SIZE = 1_000L
        /**
         * For example, 2500 becomes 2.5.
         */
        private val Number.millisecondsToSeconds: Double
            get() = this.toDouble().div(1000)
        private val Number.secondsToMilliseconds: Double
            get() = this.toDouble().times(1000)
    }

    private val _messagesFlow = MutableSharedFlow<List<ChatMessage>>()
    val messagesFlow: Flow<List<ChatMessage>> = _messagesFlow.asSharedFlow()

    /**
     * A negative value marks the initial state, null means the source has no more messages, and
     * any other value is the next fetch position in seconds.
     */
    private var publicSince: Double? = -1.0
    private var privateSince: Double? = -1.0

    private val timeline = MessageTimeline()

    private var pollingJob: Job? = null

    /**
     * A null cursor counts as 0.0, so an exhausted source never looks initial.
     */
    private fun isInitialState(): Boolean {
        return (publicSince ?: 0.0) < 0.0 || (privateSince ?: 0.0) < 0.0
    }

    private val hasMoreMessage: Boolean
        get() = privateSince != null || publicSince != null

    /**
     * The delay runs until the queued head message is due, minus a small margin, with a floor of
     * 200 ms. For example, a start of 1,000,000 and a message at 12.5 s give 1,012,500; at time
     * 1,012,000 that is 500 - 10 = 490 ms. With no message queued, the delay is 200 ms.
     */
    private fun calculateMessageDelay(
        chatMessage: ChatMessage?,
        startedAtMillis: Long
    ): Long {
        return chatMessage?.let { message ->
            val delayMillis =
                startedAtMillis + message.elapsedTimeSeconds.secondsToMilliseconds.toLong() -
                    System.currentTimeMillis() - SAFETY_OFFSET_MILLIS
            maxOf(delayMillis, 200)
        } ?: 200
    }

    private suspend fun handleActivePolling(startedAtMillis: Long): Boolean {
        val elapsedTimeMillis = (System.currentTimeMillis() - startedAtMillis)

        // A negative elapsed time means the start lies in the future, so the pass waits a second
        // and keeps the loop alive.
        if (elapsedTimeMillis < 0) {
            delay(1_000)
            return true
        }

        var currentVideoTimeline =
            (elapsedTimeMillis).toDuration(DurationUnit.MILLISECONDS).inWholeTimelineUnit

        // Loads only while some cursor remains, fewer buffered units lie ahead, and the timeline
        // is within its size limit.
        if (hasMoreMessage &&
            timeline.countTimelineUnitFrom(currentVideoTimeline, false) < TIMELINE_BUFFER_SIZE &&
            timeline.countMessages() <= MAX_MESSAGES_SIZE
        ) {
            if (shouldLoadPreMessages(elapsedTimeMillis)) {
                loadPreMessages(elapsedTimeMillis)
            } else {
                adjustSinceTiming(elapsedTimeMillis)
                loadMoreMessages()
            }

            // Recomputed because the fetches above took time.
            currentVideoTimeline =
                (System.currentTimeMillis() - startedAtMillis).toDuration(DurationUnit.MILLISECONDS).inWholeTimelineUnit
        }

        // Inclusive, so messages in the current unit are emitted now rather than on the next pass.
        val nextMessages = timeline.pollMessagesBefore(currentVideoTimeline, inclusive = true)
        if (nextMessages.isNotEmpty()) {
            _messagesFlow.emit(nextMessages)
        }

        // The loop keeps running while either source can load or messages are still queued.
        return hasMoreMessage || !timeline.isEmpty()
    }

    private fun shouldLoadPreMessages(elapsedTimeMillis: Long): Boolean {
        // For example, 15,000 ms is 15.0 s, which is past the 10 s buffer.
        return isInitialState() && elapsedTimeMillis.millisecondsToSeconds > BUFFER_TIME_SECONDS
    }

    /**
     * Fetches everything up to the playhead at once. A failed fetch yields an empty list, but both
     * cursors still move to the starting point, so later polls go forward from there.
     */
    private suspend fun loadPreMessages(elapsedTimeMillis: Long) = coroutineScope {
        val startingPointInSeconds = elapsedTimeMillis.millisecondsToSeconds

        val privateMessagesAsync = async(Dispatchers.IO) {
            messageLoader.fetchPrivateMessagesUntil(livestreamId, startingPointInSeconds, guestId)
        }
        val publicMessagesAsync = async(Dispatchers.IO) {
            messageLoader.fetchPublicMessagesUntil(livestreamId, startingPointInSeconds)
        }

        val privateMessageResult = privateMessagesAsync.await().getOrNull()
        val publicMessageResult = publicMessagesAsync.await().getOrNull()

        val privateMessages = privateMessageResult?.entries ?: emptyList()
        val publicMessages = publicMessageResult?.entries ?: emptyList()

        privateSince = startingPointInSeconds
        publicSince = startingPointInSeconds
        timeline.addMessages(
            publicMessages,
            privateMessages
        )
    }

    private fun adjustSinceTiming(elapsedTimeMillis: Long) {
        if (privateSince == null && publicSince == null) {
            return
        }
        // For example, 25,000 ms elapsed gives 15,000 ms, which is 15.0 s. A cursor only moves
        // forward, and a null cursor stays null.
        val startedAtMillis =
            (elapsedTimeMillis - BUFFER_TIME_SECONDS.secondsToMilliseconds).coerceAtLeast(0.0)
        val endPointInSeconds = startedAtMillis.millisecondsToSeconds
        privateSince = privateSince?.let { maxOf(it, endPointInSeconds) }
        publicSince = publicSince?.let { maxOf(it, endPointInSeconds) }
    }

    private suspend fun loadMoreMessages() {
        val privateMessages = mutableListOf<ChatMessage>()
        val publicMessages = mutableListOf<ChatMessage>()

        // Each round fetches one page from every source whose cursor is not null.
        do {
            val loadedBefore = privateMessages.size + publicMessages.size
            loadMessagesTo(privateMessages, publicMessages)

            // Keep loading only while this round returned messages from at least one source
            if (privateMessages.size + publicMessages.size > loadedBefore) {
                // Check if we've reached the message count limit
                val totalMessages = privateMessages.size + publicMessages.size
                if (totalMessages >= LOAD_MESSAGES_MAX_SIZE) {
                    break
                }

                // Check if the time interval between messages reaches the buffer time
                val earliestMessageStartTime =
                    minOf(
                        privateMessages.firstOrNull()?.elapsedTimeSeconds ?: Double.MAX_VALUE,
                        publicMessages.firstOrNull()?.elapsedTimeSeconds ?: Double.MAX_VALUE
                    )
                val latestMessageTime =
                    maxOf(
                        privateMessages.lastOrNull()?.elapsedTimeSeconds ?: Double.MIN_VALUE,
                        publicMessages.lastOrNull()?.elapsedTimeSeconds ?: Double.MIN_VALUE
                    )

                val bufferTimeReached =
                    latestMessageTime - earliestMessageStartTime >= LOAD_MESSAGES_BUFFER_TIME_SECONDS

                if (bufferTimeReached) {
                    break
                }
            } else {
                break
            }
        } while (hasMoreMessage)

        // All rounds are inserted into the timeline together, public messages first as the
        // argument order.
        timeline.addMessages(publicMessages, privateMessages)
    }

    private suspend fun loadMessagesTo(
        privateMessages: MutableList<ChatMessage>,
        publicMessages: MutableList<ChatMessage>
    ) = coroutineScope {
        // A null cursor skips its fetch; coroutineScope returns only after both fetches finish.
        val privateMessagesAsync = privateSince?.let {
            async(Dispatchers.IO) {
                messageLoader.fetchPrivateMessages(livestreamId, it, guestId)
            }
        }
        val publicMessagesAsync = publicSince?.let {
            async(Dispatchers.IO) {
                messageLoader.fetchPublicMessagesSince(livestreamId, it)
            }
        }

        // A loaded page moves the cursor (null once that source has no more messages); a failed
        // fetch keeps it, so the next poll asks again.
        privateMessagesAsync?.await()?.onSuccess { privateMessageResult ->
            privateSince = privateMessageResult.since
            privateMessages.addAll(privateMessageResult.entries)
        }

        publicMessagesAsync?.await()?.onSuccess { publicMessageResult ->
            publicSince = publicMessageResult.since
            publicMessages.addAll(publicMessageResult.entries)
        }
    }

    /**
     * Returns -1 when the start string is missing or cannot be parsed.
     */
    private val Streamable.startedAtMillis: Long
        get() = startedAtStr?.let { startedAtStr ->
            timeHelper.parseUTCDate(startedAtStr)?.time
        } ?: -1

    fun startPollingChatMessages(scope: CoroutineScope, elapsedTimeSeconds: Double) {
        // Only restream events poll for chat.
        if (!(streamable as Livestream).isReStreamEvent) {
            return
        }
        // Cancelling the previous job leaves one loop running, restarted from the new position.
        pollingJob?.cancel()
        privateSince = elapsedTimeSeconds
        publicSince = elapsedTimeSeconds

        // Read once, so the whole loop uses this start time.
        val startedAtMillis = streamable.startedAtMillis
        pollingJob = scope.launch {
            while (isActive) {
                val hasMore = handleActivePolling(startedAtMillis)
                if (!hasMore) break
                val delayMillis = calculateMessageDelay(
                    timeline.peekFirstOrNull(),
                    startedAtMillis
                )
                delay(delayMillis)
            }
        }
    }
}
