/*
 * Loads a livestream's chat history over HTTP, public and private, either up to or from a point in
 * elapsed time, and parses the JSON bodies into ChatMessages. Each fetch builds a GET request for
 * a path from buildEndpoint and runs it inside retryWithTimeout using the LoadConfig values. On
 * RequestState.Error it throws, and it then deserializes the body on Dispatchers.Default. Failures
 * come back as a failed Result, except a CancellationException that is not a timeout, which is
 * rethrown so the caller's coroutine still cancels. fetchMessagesUntil runs both until-fetches one
 * after the other and merges them by elapsedTime.
 */
package com.zendevia.player.pager.livestreamplayer.internal.restream

import android.content.Context
import com.zendevia.network.http.HttpClient
import com.zendevia.network.http.HttpRequest
import com.zendevia.network.http.RequestState
import com.zendevia.player.pager.livestreamplayer.internal.utils.retryWithTimeout
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.data.messages.LivestreamHistoryMessagesDeserializer
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.data.messages.LivestreamHistoryPrivateMessagesDeserializer
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.domain.ChatMessage
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.domain.ChatMessages
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.io.File

internal class RestreamMessageLoader(
    private val client: HttpClient,
    private val config: LoadConfig,
) {
    /**
     * Passed positionally to retryWithTimeout in the order timeout, retry count, initial delay by
     * every fetch, so one instance governs all requests of a loader.
     */
    data class LoadConfig(
        val maxRetries: Int = 3,
        val initialRetryDelayMs: Long = 1_000L,
        val requestTimeoutMs: Long = 15_000L,
    )

    companion object {
        private const val SINCE_KEY = "since"
        private const val UNTIL_KEY = "until"
        private const val GUEST_ID = "guest_id"
        private const val PRIVATE_MESSAGE_FORMAT = "private_message_format"
        private const val NON_MOBILE = "non_mobile"

        private const val LIVESTREAM_MESSAGES_DIR = "livestream_messages"

        /**
         * Uses the external cache directory when Android reports one and otherwise falls back to
         * the internal cache, always nested under the livestream_messages folder.
         */
        private val Context.localCacheDir: File
            get() = File(externalCacheDir ?: cacheDir, LIVESTREAM_MESSAGES_DIR)

        /**
         * Appends livestreamId unchanged, so an id of 42 gives /api/live_streams/42/messages, or
         * /api/live_streams/42/private_messages when isPrivate is true.
         */
        internal fun buildEndpoint(livestreamId: String, isPrivate: Boolean = false): String {
            return buildString {
                append("/api/live_streams/")
                append(livestreamId)
                append("/")
                append(if (isPrivate) "private_messages" else "messages")
            }
        }
    }

    /**
     * Each getter hands back the same deserializer object, shared by every loader instance.
     */
    private val publicMessageDeserializer: LivestreamHistoryMessagesDeserializer
        get() = LivestreamHistoryMessagesDeserializer

    private val privateMessageDeserializer: LivestreamHistoryPrivateMessagesDeserializer
        get() = LivestreamHistoryPrivateMessagesDeserializer

    /**
     * Fetch public and private messages and merge them ordered by elapsed time
     */
    suspend fun fetchMessagesUntil(
        livestreamId: String,
        until: Double,
        guestId: String,
    ): List<ChatMessage> {
        // getOrNull turns a failed fetch into an empty list, so one side failing still yields the
        // other side's messages. Cancellation is not swallowed, because the fetch rethrows it
        // before any Result exists.
        val publicMessages = fetchPublicMessagesUntil(livestreamId, until).getOrNull()?.entries ?: emptyList()
        val privateMessages = fetchPrivateMessagesUntil(livestreamId, until, guestId).getOrNull()?.entries ?: emptyList()

        // Skips the merge when one side has nothing. If both are empty, the empty public list is
        // returned.
        if (privateMessages.isEmpty()) return publicMessages
        if (publicMessages.isEmpty()) return privateMessages

        return buildList {
            var publicPointer = 0
            var privatePointer = 0

            // merge the public and private messages in correct order
            while (publicPointer < publicMessages.size && privatePointer < privateMessages.size) {
                // Two-pointer merge that assumes each list already ascends by elapsedTime. With
                // <=, ties go to the public message first: public [1, 3] and private [2, 3] give
                // 1, 2, public 3, private 3.
                if (publicMessages[publicPointer].elapsedTime <= privateMessages[privatePointer].elapsedTime) {
                    add(publicMessages[publicPointer])
                    publicPointer++
                } else {
                    add(privateMessages[privatePointer])
                    privatePointer++
                }
            }

            // Add remaining messages (if any)
            if (publicPointer < publicMessages.size) {
                // Once one list is exhausted, the rest of the other is already in order and is
                // appended as a block.
                addAll(publicMessages.subList(publicPointer, publicMessages.size))
            }
            if (privatePointer < privateMessages.size) {
                addAll(privateMessages.subList(privatePointer, privateMessages.size))
            }
        }
    }

    /**
     * Fetch public messages until the message.
     */
    suspend fun fetchPublicMessagesUntil(
        livestreamId: String,
        until: Double = 0.0,
    ): Result<ChatMessages> = runCatching {
        // The block throws on RequestState.Error so the retry helper sees a failure. If retries
        // run out or time out, the exception reaches runCatching and becomes the Result.
        val response = retryWithTimeout(
            config.requestTimeoutMs, config.maxRetries, config.initialRetryDelayMs,
        ) {
            val request = HttpRequest.Builder(buildEndpoint(livestreamId, isPrivate = false))
                .method(HttpRequest.Method.GET)
                .queryParameters(mapOf(UNTIL_KEY to until.toString()))
                .build()
            when (val state = client.execute(request)) {
                is RequestState.Success -> state.value
                is RequestState.Error -> throw state.e
            }
        }

        // Parsing runs off the caller's dispatcher. A malformed body makes JSONObject throw, and
        // that also ends up as a failed Result rather than a crash.
        withContext(Dispatchers.Default) {
            publicMessageDeserializer.deserialize(JSONObject(response))
        }
    }.onFailure { if (it is CancellationException && it !is TimeoutCancellationException) throw it }

    /**
     * Fetch private messages until the message.
     */
    suspend fun fetchPrivateMessagesUntil(
        livestreamId: String,
        until: Double,
        guestId: String = "",
    ): Result<ChatMessages> = runCatching {
        val response = retryWithTimeout(
            config.requestTimeoutMs, config.maxRetries, config.initialRetryDelayMs,
        ) {
            // The private endpoint also needs the guest id and a fixed private_message_format of
            // non_mobile.
            val request = HttpRequest.Builder(buildEndpoint(livestreamId, isPrivate = true))
                .method(HttpRequest.Method.GET)
                .queryParameters(
                    mapOf(
                        UNTIL_KEY to until.toString(),
                        GUEST_ID to guestId,
                        PRIVATE_MESSAGE_FORMAT to NON_MOBILE,
                    )
                )
                .build()
            when (val state = client.execute(request)) {
                is RequestState.Success -> state.value
                is RequestState.Error -> throw state.e
            }
        }

        // Same parse path as the public fetch, but through the private-message deserializer.
        withContext(Dispatchers.Default) {
            privateMessageDeserializer.deserialize(JSONObject(response))
        }
    }.onFailure { if (it is CancellationException && it !is TimeoutCancellationException) throw it }

    /**
     * Fetch public messages since the given time.
     */
    suspend fun fetchPublicMessagesSince(
        livestreamId: String,
        since: Double = 0.0,
    ): Result<ChatMessages> = runCatching {
        // Same retry, parse and cancellation handling as the until-variants, but the request
        // itself is delegated to loadPublicMessagesSince, so every retry builds a fresh request.
        val response = retryWithTimeout(
            config.requestTimeoutMs, config.maxRetries, config.initialRetryDelayMs
        ) {
            loadPublicMessagesSince(livestreamId, since)
        }
        withContext(Dispatchers.Default) {
            publicMessageDeserializer.deserialize(JSONObject(response))
        }
    }.onFailure { if (it is CancellationException && it !is TimeoutCancellationException) throw it }

    /**
     * Send a GET request to retrieve public messages since the message
     */
    private suspend fun loadPublicMessagesSince(livestreamId: String, since: Double = 0.0): String {
        // Sends since instead of until, asking for messages after the given elapsed time.
        val request = HttpRequest.Builder(buildEndpoint(livestreamId, isPrivate = false))
            .method(HttpRequest.Method.GET)
            .queryParameters(mapOf(SINCE_KEY to since.toString()))
            .build()
        return when (val state = client.execute(request)) {
            is RequestState.Success -> state.value
            is RequestState.Error -> throw state.e
        }
    }

    /**
     * Fetch private messages since the given time.
     */
    suspend fun fetchPrivateMessages(
        livestreamId: String,
        since: Double = 0.0,
        guestId: String = "",
    ): Result<ChatMessages> = runCatching {
        // Private counterpart of fetchPublicMessagesSince: it retries loadPrivateMessagesSince and
        // parses the body with the private deserializer.
        val response = retryWithTimeout(
            config.requestTimeoutMs, config.maxRetries, config.initialRetryDelayMs
        ) {
            loadPrivateMessagesSince(livestreamId, since, guestId)
        }
        withContext(Dispatchers.Default) {
            privateMessageDeserializer.deserialize(JSONObject(response))
        }
    }.onFailure { if (it is CancellationException && it !is TimeoutCancellationException) throw it }

    private suspend fun loadPrivateMessagesSince(
        livestreamId: String,
        since: Double = 0.0,
        guestId: String = "",
    ): String {
        // Sends the since bound, plus the same guest_id and non_mobile format parameters as the
        // private until-request.
        val request = HttpRequest.Builder(buildEndpoint(livestreamId, isPrivate = true))
            .method(HttpRequest.Method.GET)
            .queryParameters(
                mapOf(
                    SINCE_KEY to since.toString(),
                    GUEST_ID to guestId,
                    PRIVATE_MESSAGE_FORMAT to NON_MOBILE,
                )
            )
            .build()
        // Throwing here rather than returning the error lets retryWithTimeout retry and lets
        // runCatching in fetchPrivateMessages report it.
        return when (val state = client.execute(request)) {
            is RequestState.Success -> state.value
            is RequestState.Error -> throw state.e
        }
    }
}
