/*
 * Fetches one livestream's details over HTTP and turns the JSON body into a
 * LivestreamDetailsRemoteModel with Gson. getDetails builds a GET request for the path from
 * buildEndpoint, hands it to the HttpClient, and maps the returned RequestState onto
 * LivestreamDetailsApiResult. A request error and a JsonSyntaxException therefore both reach the
 * caller as Failed instead of being thrown.
 */
package com.zendevia.player.pager.livestreamplayer.internal.details.data.remote

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.zendevia.network.http.HttpClient
import com.zendevia.network.http.HttpRequest
import com.zendevia.network.http.RequestState
import com.zendevia.player.pager.livestreamplayer.internal.details.data.remote.model.LivestreamDetailsRemoteModel

internal class LivestreamDetailsApi(
    private val httpClient: HttpClient,
    private val gson: Gson
) {
    companion object {
        private fun buildEndpoint(
            livestreamId: String
        ): String {
            // The id is inserted verbatim, so the id "42" gives "/api/live_streams/42/detail".
            return "/api/live_streams/" + livestreamId + "/detail"
        }
    }

    suspend fun getDetails(
        livestreamId: String,
    ): LivestreamDetailsApiResult {
        val httpRequest = HttpRequest.Builder(endpoint = buildEndpoint(livestreamId = livestreamId))
            .method(HttpRequest.Method.GET)
            .build()

        return when (val requestState = httpClient.execute(request = httpRequest)) {
            is RequestState.Success -> try {
                LivestreamDetailsApiResult.Success(
                    livestreamDetailsRemoteModel = gson.fromJson(
                        requestState.value,
                        LivestreamDetailsRemoteModel::class.java
                    )
                )
            } catch (exception: JsonSyntaxException) {
                LivestreamDetailsApiResult.Failed(throwable = exception)
            }

            is RequestState.Error -> LivestreamDetailsApiResult.Failed(throwable = requestState.e)
        }
    }
}
