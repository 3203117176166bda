/*
 * Fetches one page of private chat history for a livestream, following the same request flow as
 * the public API but against the private_messages path. The request sends until, guest_id and a
 * fixed private_message_format of non_mobile as query parameters. A successful body is parsed by
 * LivestreamHistoryPrivateMessagesDeserializer, and an error state becomes Failed.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.chat.data.messages

import com.zendevia.network.http.HttpClient
import com.zendevia.network.http.HttpRequest
import com.zendevia.network.http.RequestState
import org.json.JSONObject

internal class LivestreamHistoryPrivateMessagesApi(
    private val httpClient: HttpClient
) {

    suspend fun getMessages(
        livestreamId: String,
        until: Double = 0.0,
        guestId: String = ""
    ): LivestreamHistoryPrivateMessagesApiResult {
        // All three parameters are always sent, including guest_id at its default value. until
        // goes through Double.toString, so 3.0 is sent as until=3.0.
        val parameters = mapOf(
            UNTIL_KEY to until.toString(),
            GUEST_ID to guestId,
            PRIVATE_MESSAGE_FORMAT to "non_mobile"
        )

        val result = httpClient.execute(
            HttpRequest.Builder(buildEndpoint(livestreamId))
                .method(HttpRequest.Method.GET)
                .queryParameters(parameters)
                .build()
        )

        return when (result) {
            is RequestState.Error -> LivestreamHistoryPrivateMessagesApiResult.Failed(result.e)
            is RequestState.Success -> JSONObject(result.value).let {
                LivestreamHistoryPrivateMessagesApiResult.Success(
                    messages = LivestreamHistoryPrivateMessagesDeserializer.deserialize(
                        it
                    )
                )
            }
        }
    }

    companion object {
        private fun buildEndpoint(livestreamId: String): String =
            "/api/live_streams/$livestreamId/private_messages"

        private const val UNTIL_KEY = "until"
        private const val GUEST_ID = "guest_id"
        private const val PRIVATE_MESSAGE_FORMAT = "private_message_format"
    }
}
