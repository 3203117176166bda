package com.zendevia.feed

import com.zendevia.common.Interaction
import com.zendevia.common.NetworkMonitor
import com.zendevia.common.feed.FeedResource
import com.zendevia.common.feed.Video
import com.zendevia.common.livestream.LivestreamStatus
import com.zendevia.feed.websocket.FeedWebSocketMessage.UpdateStatus
import com.zendevia.feed.websocket.FeedWebSocketService
import com.zendevia.network.http.HttpClient
import com.zendevia.network.http.HttpRequest
import com.zendevia.standin.backend.BackendServer
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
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
        val repository = repository("demo_playlist")
        val ids = { repository.feedElements.value.map { it.id } }
        assertTrue(repository.getFeedElements() is FeedResult.Success)
        assertEquals(listOf("v_intro", "v_city"), ids())
        assertTrue(repository.getMoreFeedElements() is FeedResult.Success)
        assertTrue(repository.getMoreFeedElements() is FeedResult.Success)
        assertEquals(FeedResult.EndOfFeed, repository.getMoreFeedElements())
        assertEquals(listOf("v_intro", "v_city", "v_recipe", "v_product", "v_dance"), ids())
        val intro = repository.feedElements.value.first() as Video
        assertEquals("Visit the site", intro.callToAction?.typeTranslation)
        assertEquals(listOf("en-US", "es-ES"), intro.videoSubtitles.map { it.locale })
        assertTrue(intro.interactions.single() is Interaction.Poll)
    }

    @Test
    fun aBadFeedIdIsAnErrorAndLeavesTheFeedEmpty() = runBlocking {
        val repository = repository("no_such_playlist")
        assertEquals(404, (repository.getFeedElements() as FeedResult.Error).code)
        assertTrue(repository.feedElements.value.isEmpty())
    }

    @Test
    fun statusChangesArriveOverTheFeedSocket() = runBlocking {
        val network = object : NetworkMonitor { override val networkAvailableStateFlow = MutableStateFlow(true) }
        val service = FeedWebSocketService("scope", network, FeedLogger())
        val statuses = { async(start = CoroutineStart.UNDISPATCHED) { (service.webSocketMessages.first() as UpdateStatus).status } }
        withTimeout(5_000) {
            val joined = statuses()
            service.channel("ls_live")
            assertEquals(LivestreamStatus.ACTIVE, joined.await())
            val changed = statuses()
            HttpClient().execute(HttpRequest.Builder("/_stub/live_streams/ls_live/status")
                .method(HttpRequest.Method.POST).body("""{"status":"completed"}""").build())
            assertEquals(LivestreamStatus.COMPLETED, changed.await())
        }
        service.leaveAll()
    }
}
