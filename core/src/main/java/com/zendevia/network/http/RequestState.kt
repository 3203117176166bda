package com.zendevia.network.http

/** The outcome of [HttpClient.execute]. */
sealed class RequestState {
    /** A 2xx answer; [value] is its body. */
    data class Success(val value: String) : RequestState()

    /**
     * Anything else: [code] is the HTTP status, or [NO_RESPONSE] when no answer came (no base
     * address, connection refused, timeout, ...); [e] tells what happened.
     */
    data class Error(val code: Int, val e: Throwable) : RequestState() {
        companion object {
            const val NO_RESPONSE = -1
        }
    }
}

/** An answer outside 2xx, with the body the server sent. */
class HttpException(val code: Int, val body: String, request: HttpRequest) :
    Exception("HTTP $code for $request: ${body.take(200)}")
