/*
 * Fetches a livestream's detail endpoint through the injected HTTP client and parses the JSON body
 * into a model of disabled entity ids. Transport errors and JSON parse errors both come back as a
 * Failed result.
 */
package com.zendevia.player.pager.livestreamplayer.internal.details

import com.zendevia.common.toList
import com.zendevia.network.http.HttpClient
import com.zendevia.network.http.HttpRequest
import com.zendevia.network.http.RequestState
import org.json.JSONException
import org.json.JSONObject

internal class LivestreamDetailsApi(private val httpClient: HttpClient) {

    /**
     * Only JSONException is caught. A malformed body or a missing disabled_entities array becomes
     * Failed, while any other exception thrown during parsing propagates to the caller.
     */
    suspend fun getDetails(livestreamId: String): LivestreamDetailsApiResult =
        when (val result = httpClient.execute(HttpRequest.Builder(buildEndpoint(livestreamId)).method(HttpRequest.Method.GET).build())) {
            is RequestState.Error -> LivestreamDetailsApiResult.Failed(result.e)
            is RequestState.Success -> try {
                LivestreamDetailsApiResult.Success(parseResponse(result.value))
            } catch (e: JSONException) {
                LivestreamDetailsApiResult.Failed(e)
            }
        }

    private fun parseResponse(jsonString: String): LivestreamDetailsRemoteModel {
        val jsonObject = JSONObject(jsonString)
        // org.json's getJSONArray throws when the key is absent. Items whose entity_id is not a
        // String are dropped, so entity_id values "a" and 5 yield ["a"].
        val disabledEntityIds = jsonObject.getJSONArray(DISABLED_ENTITIES_LIST).toList().orEmpty()
            .mapNotNull { item -> item[ENTITY_ID] as? String }

        return LivestreamDetailsRemoteModel(disabledEntityIds = disabledEntityIds)
    }

    companion object {
        private const val DISABLED_ENTITIES_LIST = "disabled_entities"
        private const val ENTITY_ID = "entity_id"

        private fun buildEndpoint(livestreamId: String) = "/api/live_streams/$livestreamId/detail"
    }
}
