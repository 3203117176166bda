/*
 * Sends a guest's answer to a question as an uncached JSON POST and turns the HTTP outcome into a
 * QuestionInteractionResult. submitInteraction refreshes the authenticator's token first, then
 * builds headers from it, assembles the body and executes the request through the HttpClient.
 * Errors with status 422 map to AlreadyAnswered, and other errors map to Failed carrying the
 * reported exception.
 */
package com.zendevia.player.common.widget.question.data.service

import com.zendevia.authentication.Authenticator
import com.zendevia.authentication.Token
import com.zendevia.common.Interaction
import com.zendevia.network.http.HttpClient
import com.zendevia.network.http.HttpRequest
import com.zendevia.network.http.RequestState
import com.zendevia.player.common.widget.question.data.model.QuestionInteractionResult
import org.json.JSONObject

internal class QuestionInteractionService(
    private val guestId: String,
    private val authenticator: Authenticator,
    private val httpClient: HttpClient
) {

    suspend fun submitInteraction(
        question: Interaction.Question,
        value: String,
        email: String?
    ): QuestionInteractionResult {
        val token = authenticator.getRefreshedToken()

        // An invalid token ends the call before any network request, returning Failed with a
        // locally created throwable.
        if (!token.isValid()) {
            return QuestionInteractionResult.Failed(Throwable("invalid Token"))
        }

        val headers = token.buildHeaders(
            mapOf(
                KEY_CONTENT_TYPE to VALUE_CONTENT_TYPE_JSON
            )
        )

        // The body always has guest_id and value, and email is added only when non-null, so an
        // empty email string is still sent.
        val requestBody = JSONObject().apply {
            put("guest_id", guestId)
            put(KEY_VALUE, value)
            email?.let {
                put(KEY_EMAIL, email)
            }
        }

        val request = HttpRequest.Builder(
            endpoint = buildEndpoint(question.id)
        )
            .headers(headers)
            .body(requestBody.toString())
            .useCache(false)
            .method(HttpRequest.Method.POST)
            .build()

        // Success ignores the response body and returns the question that was passed in.
        return when (val state = httpClient.execute(request)) {
            is RequestState.Success -> {
                QuestionInteractionResult.Success(question)
            }

            is RequestState.Error -> {
                // 422 means the question has already been answered
                if (state.code == HTTP_ERROR_CODE_UNPROCESSABLE_ENTITY) {
                    QuestionInteractionResult.AlreadyAnswered
                } else {
                    QuestionInteractionResult.Failed(state.e)
                }
            }
        }
    }

    companion object {
        private const val KEY_VALUE = "value"
        private const val KEY_EMAIL = "email"
        private const val KEY_CONTENT_TYPE = "Content-Type"
        private const val VALUE_CONTENT_TYPE_JSON = "application/json"
        private const val HTTP_ERROR_CODE_UNPROCESSABLE_ENTITY = 422

        /**
         * Builds the relative submit path, for example id q1 yields
         * /api/interactions/q1/submit_response.
         */
        private fun buildEndpoint(id: String) = "/api/interactions/$id/submit_response"
    }
}
