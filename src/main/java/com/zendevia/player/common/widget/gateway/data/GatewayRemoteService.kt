/*
 * Sends a password check for one video as a POST request and turns the HTTP client's result into a
 * sealed outcome. validatePassword builds the request, executes it and maps the returned state to
 * Success or one of three error kinds, so callers can branch with an exhaustive when instead of
 * reading status codes.
 */
package com.zendevia.player.common.widget.gateway.data

import com.zendevia.network.http.HttpClient
import com.zendevia.network.http.HttpRequest
import com.zendevia.network.http.RequestState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class GatewayRemoteService(private val httpClient: HttpClient) {

    private companion object {
        /**
         * Query key that carries the password, so the password travels as a query parameter.
         */
        const val KEY_ACCESS_CODE = "access_code"
        const val HTTP_CODE_400 = 400
        const val HTTP_CODE_401 = 401

        private fun buildEndpoint(id: String): String {
            // For id "42" this gives "/api/videos/42/access"; the id is inserted exactly as given.
            return "/api/videos/$id/access"
        }
    }

    internal sealed interface GatewayUnlockResult {
        object Success : GatewayUnlockResult

        sealed interface Error : GatewayUnlockResult {
            object InvalidPassword : Error
            object Unauthorized : Error
            data class UnknownError(val e: Throwable) : Error
        }
    }

    suspend fun validatePassword(id: String, password: String): GatewayUnlockResult {
        // Runs the request on the IO dispatcher, so callers may suspend here from the main thread.
        return withContext(Dispatchers.IO) {
            val queryParameters = mapOf(KEY_ACCESS_CODE to password)
            // Caching is switched off below so each check reaches the server rather than reusing
            // an earlier answer.
            val httpRequest = HttpRequest.Builder(buildEndpoint(id))
                .method(HttpRequest.Method.POST)
                .queryParameters(queryParameters)
                .useCache(false)
                .build()

            // Error mapping: 400 gives InvalidPassword, 401 gives Unauthorized, and any other code
            // wraps the error's cause.
            when (val req = httpClient.execute(httpRequest)) {
                is RequestState.Error -> {
                    when (req.code) {
                        HTTP_CODE_400 -> GatewayUnlockResult.Error.InvalidPassword
                        HTTP_CODE_401 -> GatewayUnlockResult.Error.Unauthorized
                        else -> GatewayUnlockResult.Error.UnknownError(req.e)
                    }
                }
                is RequestState.Success -> {
                    GatewayUnlockResult.Success
                }
            }
        }
    }
}
