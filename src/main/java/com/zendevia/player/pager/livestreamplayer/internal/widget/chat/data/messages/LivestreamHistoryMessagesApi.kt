/*
 * Fetches one page of public chat history for a livestream and wraps the outcome in a result type.
 * getMessages builds a GET request to the stream's messages path with an until query parameter and
 * runs it through the injected HttpClient. A successful body is parsed by
 * LivestreamHistoryMessagesDeserializer, and an error state becomes Failed.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.chat.data.messages

import com.zendevia.network.http.HttpClient
import com.zendevia.network.http.HttpRequest
import com.zendevia.network.http.RequestState
import org.json.JSONObject

internal class LivestreamHistoryMessagesApi(
    private val httpClient: HttpClient
) {

    suspend fun getMessages(livestreamId: String, until: Double = 0.0): LivestreamHistoryMessagesApiResult {
        // until is rendered with Double.toString, so 12.5 is sent as until=12.5 and the default is
        // sent as until=0.0.
        val parameters = mutableMapOf(
            UNTIL_KEY to until.toString()
        )

        val result = httpClient.execute(
            HttpRequest.Builder(buildEndpoint(livestreamId))
                .method(HttpRequest.Method.GET)
                .queryParameters(parameters)
                .build()
        )

        return when (result) {
            is RequestState.Error -> LivestreamHistoryMessagesApiResult.Failed(result.e)
            is RequestState.Success -> JSONObject(result.value).let {
                LivestreamHistoryMessagesApiResult.Success(
                    messages = LivestreamHistoryMessagesDeserializer.deserialize(it)
                )
            }
        }
    }

    companion object {
        private fun buildEndpoint(livestreamId: String): String =
            "/api/live_streams/$livestreamId/messages"

        private const val UNTIL_KEY = "until"
    }
}
