/*
 * Fetches a livestream's replay actions over HTTP and turns the response into a
 * LivestreamReplayActionsApiResult. getActions sends a GET request with a since query parameter
 * through the injected HttpClient, then either wraps the client's error in Failed or parses the
 * body into Success.
 */
package com.zendevia.player.pager.livestreamplayer.internal.replay.data.actions

import com.zendevia.network.http.HttpClient
import com.zendevia.network.http.HttpRequest
import com.zendevia.network.http.RequestState
import org.json.JSONObject

internal class LivestreamReplayActionsApi(
    private val httpClient: HttpClient
) {

    companion object {
        private fun buildEndpoint(livestreamId: String): String =
            "/api/live_streams/$livestreamId/actions"

        private const val SINCE_KEY = "since"
    }

    suspend fun getActions(
        livestreamId: String,
        since: Double = 0.0
    ): LivestreamReplayActionsApiResult {

        // since is sent as Double.toString, so the default 0.0 goes out as since=0.0 and 12.5 as
        // since=12.5.
        val queryParameters = mutableMapOf<String, String>().also { map ->
            map[SINCE_KEY] = since.toString()
        }

        val request = HttpRequest.Builder(buildEndpoint(livestreamId))
            .method(HttpRequest.Method.GET)
            .queryParameters(queryParameters)
            .build()

        return when (val requestState = httpClient.execute(request)) {
            is RequestState.Error -> LivestreamReplayActionsApiResult.Failed(requestState.e)
            is RequestState.Success -> {
                // A body that is not a JSON object makes the JSONObject constructor throw
                // JSONException, which leaves getActions as an exception rather than as a Failed
                // result.
                val actions = LivestreamReplayActionsDeserializer.deserialize(
                    responseJson = JSONObject(requestState.value)
                )
                LivestreamReplayActionsApiResult.Success(actions = actions)
            }
        }
    }
}
