/*
 * Submits a poll answer and fetches a poll's current tally over HTTP on behalf of one guest. Each
 * call first asks the authenticator for a refreshed token, and if that token is not valid it
 * returns a Failed result without sending any request. Requests carry the token's headers plus a
 * JSON content type and bypass the cache. The "tally" object of a successful response is merged
 * into a copy of the given Poll, so the options keep their order and only their counts and the
 * total change.
 */
package com.zendevia.player.common.widget.poll.data.service

import com.zendevia.authentication.Authenticator
import com.zendevia.authentication.Token
import com.zendevia.common.Interaction.Poll
import com.zendevia.network.http.HttpClient
import com.zendevia.network.http.HttpRequest
import com.zendevia.network.http.RequestState
import com.zendevia.player.common.widget.poll.data.model.PollSubmitResult
import com.zendevia.player.common.widget.poll.data.model.PollTallyFetchResult
import org.json.JSONObject

internal class PollInteractionService(
    private val guestId: String,
    private val authenticator: Authenticator,
    private val httpClient: HttpClient
) {

    /**
     * Error code 422 becomes AlreadyAnswered, and any other error becomes Failed carrying the
     * client's exception.
     */
    suspend fun submitInteraction(poll: Poll, value: String): PollSubmitResult {
        val token = authenticator.getRefreshedToken()
        if (!token.isValid()) {
            return PollSubmitResult.Failed(Throwable("invalid Token"))
        }
        val headers = token.buildHeaders(mapOf(KEY_CONTENT_TYPE to VALUE_CONTENT_TYPE_JSON))
        val requestBody = JSONObject()
        // The guestId passed in at construction goes in the body, so every answer from this
        // instance is sent for the same guest.
        requestBody.put("guest_id", guestId)
        requestBody.put(KEY_VALUE, value)
        val request = HttpRequest.Builder(buildSubmitEndpoint(poll.id))
            .headers(headers)
            .body(requestBody.toString())
            .useCache(false)
            .method(HttpRequest.Method.POST)
            .build()
        return when (val requestState = httpClient.execute(request)) {
            is RequestState.Success -> {
                // JSONObject throws JSONException on a malformed body, or in deserializeTally on a
                // missing "tally" key; nothing here catches it, so it reaches the caller.
                val json = JSONObject(requestState.value)
                val tallyResult = deserializeTally(json, poll)
                PollSubmitResult.Success(tallyResult)
            }
            is RequestState.Error -> {
                if (requestState.code == HTTP_ERROR_CODE_UNPROCESSABLE_ENTITY) {
                    PollSubmitResult.AlreadyAnswered
                } else {
                    PollSubmitResult.Failed(requestState.e)
                }
            }
        }
    }

    /**
     * Unlike submitInteraction, every error code, 422 included, maps to Failed.
     */
    suspend fun fetchTally(poll: Poll): PollTallyFetchResult {
        val token = authenticator.getRefreshedToken()
        if (!token.isValid()) {
            return PollTallyFetchResult.Failed(Throwable("invalid Token"))
        }
        val headers = token.buildHeaders(mapOf(KEY_CONTENT_TYPE to VALUE_CONTENT_TYPE_JSON))
        val request = HttpRequest.Builder(buildFetchEndpoint(poll.id))
            .headers(headers)
            .useCache(false)
            .method(HttpRequest.Method.GET)
            .build()
        return when (val requestState = httpClient.execute(request)) {
            is RequestState.Success -> {
                val json = JSONObject(requestState.value)
                val tallyResult = deserializeTally(json, poll)
                PollTallyFetchResult.Success(tallyResult)
            }

            is RequestState.Error -> {
                PollTallyFetchResult.Failed(requestState.e)
            }
        }
    }

    private fun buildFetchEndpoint(id: String) = "/api/interactions/$id/tally"

    private fun buildSubmitEndpoint(id: String) = "/api/interactions/$id/submit_response"

    private fun deserializeTally(json: JSONObject, poll: Poll): Poll {
        val tally = json.getJSONObject(KEY_TALLY)
        return poll.copy(options = tally.deserializeOptionsTally(poll), total = tally.deserializeTotal())
    }

    /**
     * Counts are keyed by each option's text: with {"Yes":3,"No":1} and options Yes, No, Maybe,
     * the tallies become 3, 1 and 0, and keys that match no option are ignored.
     */
    private fun JSONObject.deserializeOptionsTally(poll: Poll): List<Poll.PollOption> {
        return poll.options.map { option ->
            option.copy(tally = optInt(option.text, 0))
        }
    }

    /**
     * A missing or non-numeric total yields 0 rather than the sum of the option counts.
     */
    private fun JSONObject.deserializeTotal(): Int = optInt("total", 0)

    companion object {
        private const val KEY_VALUE = "value"
        private const val KEY_TALLY = "tally"
        private const val KEY_CONTENT_TYPE = "Content-Type"
        private const val VALUE_CONTENT_TYPE_JSON = "application/json"
        private const val HTTP_ERROR_CODE_UNPROCESSABLE_ENTITY = 422
    }

}
