package com.zendevia.network.http

import com.zendevia.standin.backend.BackendServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// Under Robolectric: coroutines on a plain JVM would initialize android-all's Build class, which
// breaks the Robolectric tests that run after it in the same JVM.
@RunWith(RobolectricTestRunner::class)
class HttpClientTest {
    private val server = BackendServer.startLocal()

    @After
    fun stop() = server.stop()

    @Test
    fun relativeEndpointsResolveAgainstTheSetting() {
        assertEquals("http://h:1/base/api/x", ApiBaseUrl.resolve("/api/x", "http://h:1/base/"))
        assertEquals("https://o/y", ApiBaseUrl.resolve("https://o/y", "http://h:1"))
        val request = HttpRequest.Builder("/api/a b").queryParameters(mapOf("k" to "v w")).build()
        assertEquals("${server.baseUrl}/api/a b?k=v+w", HttpClient().urlOf(request))
        val noBase = HttpClient(baseUrl = { null }).executeBlocking(request)
        assertEquals(RequestState.Error.NO_RESPONSE, (noBase as RequestState.Error).code)
    }

    @Test
    fun httpErrorsReachTheCallerAsErrorStates() = runBlocking {
        val client = HttpClient()
        val missing = client.execute(HttpRequest.Builder("/api/channels/nope/feed").build())
        assertEquals(404, (missing as RequestState.Error).code)
        val wrongCode = HttpRequest.Builder("/api/videos/v_product/access")
            .method(HttpRequest.Method.POST).queryParameters(mapOf("access_code" to "0000")).build()
        assertEquals(400, (client.execute(wrongCode) as RequestState.Error).code)
        val rightCode = HttpRequest.Builder("/api/videos/v_product/access")
            .method(HttpRequest.Method.POST).queryParameters(mapOf("access_code" to "4321")).build()
        assertTrue(client.execute(rightCode) is RequestState.Success)
    }
}
