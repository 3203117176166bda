package com.zendevia.player.pager.livestreamplayer.internal.replay

import com.zendevia.network.http.HttpClient
import com.zendevia.player.pager.livestreamplayer.internal.replay.data.actions.LivestreamReplayAction
import com.zendevia.player.pager.livestreamplayer.internal.replay.data.actions.LivestreamReplayActionsApi
import com.zendevia.player.pager.livestreamplayer.internal.replay.data.actions.LivestreamReplayActionsRepositoryImpl
import com.zendevia.player.pager.livestreamplayer.internal.replay.domain.ReplayEvent
import com.zendevia.player.pager.livestreamplayer.internal.replay.domain.actions.LivestreamReplayActionsLoadCacheResult
import com.zendevia.standin.backend.BackendServer
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * A replay's events come back in step with the video: the actions of the data file's replay item
 * (product highlighted at 1.0 s, poll at 2.0 s, product unhighlighted at 2.5 s) are cached from
 * the stand-in, released as the position passes them, and a seek back resets to those at or
 * before the new position.
 */
@RunWith(RobolectricTestRunner::class)
class ReplayActionsTimelineTest {
    private val server = BackendServer.startLocal()

    @After
    fun stop() = server.stop()

    @Test(timeout = 60_000)
    fun actionsFollowThePositionAndASeekResetsThem() = runBlocking<Unit> {
        withTimeout(20_000) {
        val repository = LivestreamReplayActionsRepositoryImpl("ls_replay", LivestreamReplayActionsApi(HttpClient()))
        assertEquals(LivestreamReplayActionsLoadCacheResult.Success, repository.loadCache())

        val events = async(start = CoroutineStart.UNDISPATCHED) { repository.actionsFlow.take(4).toList() }
        repository.proceedTo(0.5) // nothing is due yet
        repository.proceedTo(1.5)
        repository.proceedTo(3.0)
        repository.proceedTo(1.2)
        val (first, second, third, reset) = events.await()

        assertTrue((first as ReplayEvent.NewEvent).data is LivestreamReplayAction)
        assertEquals(1.0, first.data.elapsedTime, 0.0)
        assertEquals(2.0, (second as ReplayEvent.NewEvent).data.elapsedTime, 0.0)
        assertEquals(2.5, (third as ReplayEvent.NewEvent).data.elapsedTime, 0.0)
        // Seeking back to 1.2 s resets to the actions at or before it.
        assertEquals(listOf(1.0), (reset as ReplayEvent.ResetEvent).previousData.map { it.elapsedTime })
        }
    }
}
