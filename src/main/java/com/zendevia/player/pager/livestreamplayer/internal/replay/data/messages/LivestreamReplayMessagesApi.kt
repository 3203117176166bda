/*
 * Fetches one page of replay chat messages for a livestream over HTTP. getMessages sends a GET
 * request with a since query parameter, parses the response body as JSON, passes it to
 * LivestreamReplayMessagesDeserializer, and wraps the outcome in
 * LivestreamReplayMessagesApiResult.
 */
package com.zendevia.player.pager.livestreamplayer.internal.replay.data.messages

import com.zendevia.network.http.HttpClient
import com.zendevia.network.http.HttpRequest
import com.zendevia.network.http.RequestState
import org.json.JSONObject

internal class LivestreamReplayMessagesApi(private val httpClient: HttpClient) {
    suspend fun getMessages(
        livestreamId: String,
        since: Double = 0.0,
    ): LivestreamReplayMessagesApiResult {
        val queryParams = mutableMapOf<String, String>()
        // Double.toString formats the cursor, so the default of 0.0 is sent as since=0.0.
        queryParams[SINCE_KEY] = since.toString()
        val httpRequest = HttpRequest.Builder(buildEndpoint(livestreamId))
            .method(HttpRequest.Method.GET)
            .queryParameters(queryParams)
            .build()

        // Only RequestState.Error becomes Failed; an exception while parsing a success body is
        // thrown out of this call instead.
        return when (val result = httpClient.execute(httpRequest)) {
            is RequestState.Error -> LivestreamReplayMessagesApiResult.Failed(result.e)
            is RequestState.Success -> {
                val responseJson = JSONObject(result.value)
                val livestreamChatMessages = LivestreamReplayMessagesDeserializer.deserialize(responseJson)
                LivestreamReplayMessagesApiResult.Success(livestreamChatMessages)
            }
        }
    }

    companion object {

        private const val SINCE_KEY = "since"

        private fun buildEndpoint(livestreamId: String) =
            "/api/live_streams/$livestreamId/messages"
    }
}
