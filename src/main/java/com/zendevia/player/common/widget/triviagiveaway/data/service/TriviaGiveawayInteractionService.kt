/*
 * Submits a user's trivia answers, with an email and an optional name, as one JSON POST and maps
 * the response to a TriviaGiveawayInteractionResult. A refreshed token is fetched first, and if it
 * isn't valid the call returns Failure without sending a request. Otherwise the token builds the
 * headers and the answers become a JSON array inside the body. A 422 error becomes
 * AlreadyAnswered, and any other error becomes Failure.
 */
package com.zendevia.player.common.widget.triviagiveaway.data.service

import com.zendevia.authentication.Authenticator
import com.zendevia.network.http.HttpClient
import com.zendevia.network.http.HttpRequest
import com.zendevia.network.http.RequestState
import com.zendevia.player.common.widget.triviagiveaway.data.model.TriviaGiveawayInteractionResult
import com.zendevia.player.common.widget.triviagiveaway.domain.TriviaGiveawayEventsRepository
import org.json.JSONArray
import org.json.JSONObject

/**
 * Trivia Giveaway interaction service for sending answers.
 */
internal class TriviaGiveawayInteractionService(
    private val guestId: String,
    private val authenticator: Authenticator,
    private val httpClient: HttpClient
) {
    /**
     * Sends trivia answers to the server.
     *
     * @param id interaction id.
     * @param answers answers to send.
     * @return result of the submission.
     */
    suspend fun submitInteraction(
        id: String,
        answers: List<TriviaGiveawayEventsRepository.SendAnswer>,
        email: String,
        name: String?,
    ) : TriviaGiveawayInteractionResult {
        val refreshedToken = authenticator.getRefreshedToken()
        if (!refreshedToken.isValid()) {
            return TriviaGiveawayInteractionResult.Failure(Throwable("invalid Token"))
        }

        // The token builds the request headers from the given content-type entry, so the body is
        // declared as JSON.
        val headers = refreshedToken.buildHeaders(mapOf(
            KEY_CONTENT_TYPE to VALUE_CONTENT_TYPE_JSON,
        ))
        // Each answer becomes one object holding option_set_id and answer, kept in the order of
        // the list.
        val answersArray = JSONArray().apply {
            answers.forEach {
                put(JSONObject().apply {
                    put(KEY_OPTION_SET_ID, it.optionSetId)
                    put(KEY_ANSWER, it.answer)
                })
            }
        }
        val body = JSONObject().apply {
            put("guest_id", guestId)
            put(KEY_ANSWERS, answersArray)
            put(KEY_EMAIL, email)
            // JSONObject.put with a null value removes the key, so a null name leaves no name
            // field in the body.
            put(KEY_NAME, name)
        }
        // Caching is turned off so that every submission goes to the server.
        val request = HttpRequest.Builder(buildEndpoint(id))
            .headers(headers)
            .body(body.toString())
            .useCache(false)
            .method(HttpRequest.Method.POST)
            .build()

        return when (val result = httpClient.execute(request)) {
            is RequestState.Success -> TriviaGiveawayInteractionResult.Success(id)
            is RequestState.Error -> {
                // A 422 status is read as the user having already answered, and its exception is
                // dropped.
                if(result.code == HTTP_ERROR_CODE_UNPROCESSABLE_ENTITY) {
                    TriviaGiveawayInteractionResult.AlreadyAnswered
                } else {
                    TriviaGiveawayInteractionResult.Failure(result.e)
                }
            }
        }
    }

    companion object {
        private const val KEY_EMAIL = "email"
        private const val KEY_NAME = "name"
        private const val KEY_ANSWERS = "answers"
        private const val KEY_OPTION_SET_ID = "option_set_id"
        private const val KEY_ANSWER = "answer"
        private const val KEY_CONTENT_TYPE = "Content-Type"
        private const val VALUE_CONTENT_TYPE_JSON = "application/json"
        private const val HTTP_ERROR_CODE_UNPROCESSABLE_ENTITY = 422

        /**
         * For id 42 the path is /api/interactions/42/submit_response.
         */
        private fun buildEndpoint(
            id: String
        ) = "/api/interactions/${id}/submit_response"
    }
}
