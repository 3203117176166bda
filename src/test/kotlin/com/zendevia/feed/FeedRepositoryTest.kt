/*
 * Tests feed loading and the feed socket against a locally started backend. FeedRepositoryImpl
 * pages a playlist two elements at a time into feedElements, including the videos' call to action,
 * subtitles and interactions. FeedWebSocketService reports the status of a joined livestream and
 * its later changes, which the test triggers through an HTTP call to the server.
 */
package com.zendevia.feed

import com.zendevia.common.Interaction
import com.zendevia.common.NetworkMonitor
import com.zendevia.common.feed.FeedResource
import com.zendevia.common.feed.Video
import com.zendevia.common.livestream.LivestreamStatus.*
import com.zendevia.feed.websocket.FeedWebSocketMessage.UpdateStatus
import com.zendevia.feed.websocket.FeedWebSocketService
import com.zendevia.network.http.*
import com.zendevia.standin.backend.BackendServer
import kotlinx.coroutines.*
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FeedRepositoryTest {
    private val server = BackendServer.startLocal()

    @After
    fun stop() = server.stop()

    private fun repository(playlist: String) =
        FeedRepositoryImpl(FeedResource.Playlist("demo_channel", playlist), HttpClient(), pageSize = 2)

    @Test
    fun pagesAPlaylistFromTheStandIn() = runBlocking {
        val feed = repository("demo_playlist")
        // Re-reads the state flow's current value on each call.
        val ids = { feed.feedElements.value.map { it.id } }
        assertTrue(feed.getFeedElements() is FeedResult.Success)
        assertEquals(listOf("v_intro", "v_city"), ids())
        assertTrue(feed.getMoreFeedElements() is FeedResult.Success)
        assertTrue(feed.getMoreFeedElements() is FeedResult.Success)
        assertEquals(FeedResult.EndOfFeed, feed.getMoreFeedElements())
        // The EndOfFeed call keeps all five elements, in playlist order.
        assertEquals(listOf("v_intro", "v_city", "v_recipe", "v_product", "v_dance"), ids())
        val intro = feed.feedElements.value.first() as Video
        assertEquals("Visit the site", intro.callToAction?.typeTranslation)
        assertEquals(listOf("en-US", "es-ES"), intro.videoSubtitles.map { it.locale })
        assertTrue(intro.interactions.single() is Interaction.Poll)
    }

    @Test
    fun statusChangesArriveOverTheFeedSocket() = runBlocking {
        // A network monitor whose state is fixed as available.
        val network = object : NetworkMonitor { override val networkAvailableStateFlow = MutableStateFlow(true) }
        val service = FeedWebSocketService("scope", network, FeedLogger())
        // Each call starts a collector UNDISPATCHED, so it is subscribed before the action that
        // should produce the next message. The cast fails the test on any other message type.
        val next = { async(start = CoroutineStart.UNDISPATCHED) { (service.webSocketMessages.first() as UpdateStatus).status } }
        withTimeout(5_000) {
            val joined = next()
            // Joining ls_live first delivers its current status, ACTIVE.
            service.channel("ls_live")
            assertEquals(ACTIVE, joined.await())
            val changed = next()
            // A POST to the server's stub status path sets completed, which arrives over the
            // socket as COMPLETED.
            HttpClient().execute(HttpRequest.Builder("/_stub/live_streams/ls_live/status")
                .method(HttpRequest.Method.POST).body("""{"status":"completed"}""").build())
            assertEquals(COMPLETED, changed.await())
        }
        // Leaves every joined channel once both statuses have arrived.
        service.leaveAll()
    }
}
