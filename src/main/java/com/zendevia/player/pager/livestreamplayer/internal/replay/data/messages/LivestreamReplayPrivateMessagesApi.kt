/*
 * Fetches one page of private chat messages for a livestream replay: getMessages sends a GET with
 * since, guest_id and a fixed format to the livestream's private_messages path through the
 * injected HttpClient, then wraps either the client's error or the deserialized page in a result
 * value.
 */
package com.zendevia.player.pager.livestreamplayer.internal.replay.data.messages

import com.zendevia.network.http.HttpClient
import com.zendevia.network.http.HttpRequest
import com.zendevia.network.http.RequestState
import org.json.JSONObject

internal class LivestreamReplayPrivateMessagesApi(
    private val httpClient: HttpClient
) {
    suspend fun getMessages(
        livestreamId: String,
        since: Double = 0.0,
        guestId: String = ""
    ): LivestreamReplayPrivateMessagesApiResult {
        val queryParameters = mutableMapOf<String, String>()
        // Double.toString produces the query text, so the default sends 0.0 and a cursor such as
        // 12.5 sends 12.5.
        queryParameters[SINCE_KEY] = since.toString()
        queryParameters[GUEST_ID] = guestId
        queryParameters[PRIVATE_MESSAGE_FORMAT] = "non_mobile"

        val request =
            HttpRequest.Builder(buildEndpoint(livestreamId))
                .method(HttpRequest.Method.GET)
                .queryParameters(queryParameters)
                .build()

        return when (val requestState: RequestState = httpClient.execute(request)) {
            is RequestState.Error -> LivestreamReplayPrivateMessagesApiResult.Failed(requestState.e)
            is RequestState.Success -> {
                // Only client errors become Failed; a malformed body or a missing required field
                // makes JSONObject or the deserializer throw out of this call.
                val resultJson = JSONObject(requestState.value)
                val entries = LivestreamReplayPrivateMessagesDeserializer.deserialize(resultJson)
                LivestreamReplayPrivateMessagesApiResult.Success(entries)
            }
        }
    }

    private companion object {
        fun buildEndpoint(livestreamId: String): String = "/api/live_streams/$livestreamId/private_messages"

        const val SINCE_KEY = "since"
        const val GUEST_ID = "guest_id"
        const val PRIVATE_MESSAGE_FORMAT = "private_message_format"
    }
}
