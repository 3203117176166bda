/*
 * execute moves to the IO dispatcher and runs executeBlocking, which builds the address with
 * urlOf, opens one connection, writes any body and reads the answer as text. A URL that cannot be
 * built and an IOException both become Error with NO_RESPONSE; a non-2xx status becomes Error with
 * that status and an HttpException carrying the body. Once opened, the connection is disconnected
 * on every path out of the try.
 */
package com.zendevia.network.http

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Executes [HttpRequest]s over HttpURLConnection on the IO dispatcher, so it may be called from
 * the main thread. Relative endpoints are resolved against [baseUrl] (by default the
 * [ApiBaseUrl] setting, read on every request).
 */
open class HttpClient(
    private val baseUrl: () -> String? = ApiBaseUrl::get,
    private val connectTimeoutMillis: Int = 10_000,
    private val readTimeoutMillis: Int = 15_000,
) {

    suspend fun execute(request: HttpRequest): RequestState = withContext(Dispatchers.IO) {
        executeBlocking(request)
    }

    /** The absolute address [request] goes to, query parameters included. */
    fun urlOf(request: HttpRequest): String {
        // The base address is read afresh on each call, so a changed setting applies to the next
        // request.
        val address = ApiBaseUrl.resolve(request.endpoint, baseUrl())
        if (request.queryParameters.isEmpty()) return address
        val query = request.queryParameters.entries.joinToString("&") { (k, v) -> encode(k) + "=" + encode(v) }
        // Parameters are form-encoded and joined with the fitting separator, e.g. "/a?x=1" with
        // q="b c" gives base + "/a?x=1&q=b+c".
        return address + (if ('?' in address) "&" else "?") + query
    }

    fun executeBlocking(request: HttpRequest): RequestState {
        val url = try {
            URL(urlOf(request))
        } catch (e: Exception) {
            // This also catches the missing base address that resolve rejects, as well as
            // malformed addresses.
            return RequestState.Error(RequestState.Error.NO_RESPONSE, e)
        }
        var connection: HttpURLConnection? = null
        return try {
            connection = (url.openConnection() as HttpURLConnection).apply {
                requestMethod = request.method.name
                connectTimeout = connectTimeoutMillis
                readTimeout = readTimeoutMillis
                useCaches = request.useCache
                setRequestProperty("Accept", "application/json")
                request.headers.forEach { (name, value) -> setRequestProperty(name, value) }
            }
            val body = request.body
            if (body != null) {
                val bytes = body.toByteArray(Charsets.UTF_8)
                // JSON is declared only when the caller set no Content-Type under any letter case.
                if (request.headers.keys.none { it.equals("Content-Type", ignoreCase = true) }) {
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                }
                connection.doOutput = true
                // A fixed length sends the body unbuffered with its Content-Length.
                connection.setFixedLengthStreamingMode(bytes.size)
                connection.outputStream.use { it.write(bytes) }
            } else if (request.method == HttpRequest.Method.POST) {
                connection.doOutput = true
                connection.setFixedLengthStreamingMode(0)
                connection.outputStream.close()
            }
            val code = connection.responseCode
            // errorStream may be null, which leaves the text empty.
            val stream = if (code in 200..299) connection.inputStream else connection.errorStream
            val text = stream?.use { it.readBytes().toString(Charsets.UTF_8) }.orEmpty()
            if (code in 200..299) RequestState.Success(text) else RequestState.Error(code, HttpException(code, text, request))
        } catch (e: IOException) {
            RequestState.Error(RequestState.Error.NO_RESPONSE, e)
        } finally {
            connection?.disconnect()
        }
    }

    private fun encode(text: String): String = URLEncoder.encode(text, "UTF-8")
}
