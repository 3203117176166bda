/*
 * Asks the server whether an access code unlocks a showroom gateway and folds the HTTP outcome
 * into a sealed result. validatePassword moves the call onto the IO dispatcher and posts the code
 * to the gateway's access endpoint. It maps 400 to InvalidPassword, 401 to Unauthorized, any other
 * error to UnknownError carrying the throwable, and any success to Success.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.gateway.data

import com.zendevia.network.http.HttpClient
import com.zendevia.network.http.HttpRequest
import com.zendevia.network.http.RequestState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class ShowroomGatewayRemoteService constructor(
    private val httpClient: HttpClient
) {
    sealed interface ShowroomGatewayUnlockResult {

        object Success : ShowroomGatewayUnlockResult

        sealed interface Error : ShowroomGatewayUnlockResult {
            data class UnknownError(val e: Throwable) : Error

            object Unauthorized : Error

            object InvalidPassword : Error
        }
    }

    suspend fun validatePassword(id: String, password: String): ShowroomGatewayUnlockResult {
        return withContext(Dispatchers.IO) {
            // The code is sent as the access_code query parameter, not in a request body.
            val body = mapOf(KEY_ACCESS_CODE to password)
            val request = HttpRequest.Builder(
                endpoint = buildEndpoint(id)
            )
                .method(HttpRequest.Method.POST)
                .queryParameters(body)
                .useCache(false)
                .build()
            when (val response = httpClient.execute(request)) {
                is RequestState.Error -> {
                    // 400 and 401 are matched before the catch-all, so only other status codes
                    // keep the underlying throwable.
                    when (response.code) {
                        HTTP_CODE_400 -> ShowroomGatewayUnlockResult.Error.InvalidPassword

                        HTTP_CODE_401 -> ShowroomGatewayUnlockResult.Error.Unauthorized

                        else -> ShowroomGatewayUnlockResult.Error.UnknownError(e = response.e)
                    }
                }

                is RequestState.Success -> {
                    ShowroomGatewayUnlockResult.Success
                }
            }
        }
    }

    private companion object {
        const val KEY_ACCESS_CODE = "access_code"
        const val HTTP_CODE_400 = 400
        const val HTTP_CODE_401 = 401

        fun buildEndpoint(id: String): String {
            // For id 42 this yields /api/live_streams/42/access.
            return "/api/live_streams/$id/access"
        }
    }
}
