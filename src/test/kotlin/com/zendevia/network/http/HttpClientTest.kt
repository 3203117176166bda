/*
 * Exercises the HTTP client against the local backend server. It resolves relative endpoints
 * against a base setting, encodes query parameters, and returns an error state when no base is
 * set. Server answers of 404 and 400 come back as RequestState.Error carrying the status code, and
 * a 2xx answer comes back as Success.
 */
package com.zendevia.network.http

import com.zendevia.standin.backend.BackendServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// Robolectric: coroutines on a bare JVM would break android-all's Build class for later tests.
@RunWith(RobolectricTestRunner::class)
class HttpClientTest {
    private val server = BackendServer.startLocal()

    @After
    fun stop() = server.stop()

    @Test
    fun relativeEndpointsResolveAgainstTheSetting() {
        // A relative endpoint is appended to the base with its path kept: "/base/" plus "/api/x"
        // gives "/base/api/x", with a single slash.
        assertEquals("http://h:1/base/api/x", ApiBaseUrl.resolve("/api/x", "http://h:1/base/"))
        // An absolute endpoint ignores the base entirely.
        assertEquals("https://o/y", ApiBaseUrl.resolve("https://o/y", "http://h:1"))
        val request = HttpRequest.Builder("/api/a").queryParameters(mapOf("k" to "v w")).build()
        // The default client resolves against the running server, and the space in "v w" is
        // form-encoded as "+".
        assertEquals("${server.baseUrl}/api/a?k=v+w", HttpClient().urlOf(request))
        // With the base supplier returning null, the blocking call yields an error with code
        // NO_RESPONSE rather than throwing.
        val noBase = HttpClient(baseUrl = { null }).executeBlocking(request) as RequestState.Error
        assertEquals(RequestState.Error.NO_RESPONSE, noBase.code)
    }

    @Test
    fun httpErrorsReachTheCallerAsErrorStates() = runBlocking {
        val client = HttpClient()
        val missing = client.execute(HttpRequest.Builder("/api/channels/nope/feed").build())
        assertEquals(404, (missing as RequestState.Error).code)
        fun access(code: String) = HttpRequest.Builder("/api/videos/v_product/access")
            .method(HttpRequest.Method.POST).queryParameters(mapOf("access_code" to code)).build()
        // The access endpoint rejects a wrong code with 400, while the accepted code in the next
        // line returns Success.
        assertEquals(400, (client.execute(access("0000")) as RequestState.Error).code)
        assertTrue(client.execute(access("4321")) is RequestState.Success)
    }
}
