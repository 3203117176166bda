/*
 * Builds a LivestreamViewModel around a Livestream with a trailer and a chosen status, and reads
 * the first event of its eventFlow to see which screen it asks for. IDLE asks for the trailer, and
 * onStatusChanged(ACTIVE) then produces ShowLive carrying the new status. PAUSED asks for the live
 * screen. REPLAY gives ShowReplay only when a replay URL is set, and ShowTrailer otherwise.
 */
package com.zendevia.player.pager.livestreamplayer.internal

import com.zendevia.common.feed.Livestream
import com.zendevia.common.feed.Video
import com.zendevia.common.livestream.LivestreamProvider
import com.zendevia.common.livestream.LivestreamProviderInfo
import com.zendevia.common.livestream.LivestreamReplay
import com.zendevia.common.livestream.LivestreamStatus
import com.zendevia.player.pager.livestreamplayer.internal.log.LivestreamLogger
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The older single entry picks the screen from the livestream's status: an upcoming livestream
 * shows its trailer and turns live when the status changes; a replay with a replay address plays
 * the replay.
 */
@RunWith(RobolectricTestRunner::class)
class LivestreamEntryStatusTest {

    /**
     * replay is set only when replayUrl is given. The provider is the first LivestreamProvider
     * value, and the trailer is v_trailer.
     */
    private fun livestream(status: LivestreamStatus, replayUrl: String? = null) = Livestream(
        id = "ls_upcoming",
        trailer = Video(id = "v_trailer"),
        status = status,
        providerInfo = LivestreamProviderInfo(name = LivestreamProvider.values().first()),
        replay = replayUrl?.let { LivestreamReplay(replayUrl = it) },
    )

    private fun viewModel(livestream: Livestream) =
        LivestreamViewModel(livestream, LivestreamLogger("Test"), LivestreamViewModel.ChannelDisconnector { })

    @Test
    fun upcomingShowsTheTrailerAndTurnsLiveWhenTheStatusChanges() = runBlocking {
        val viewModel = viewModel(livestream(LivestreamStatus.IDLE))
        assertTrue(viewModel.eventFlow.first() is LivestreamViewModel.Event.ShowTrailer)

        viewModel.onStatusChanged(LivestreamStatus.ACTIVE)
        val event = viewModel.eventFlow.first()
        assertTrue(event is LivestreamViewModel.Event.ShowLive)
        assertEquals(LivestreamStatus.ACTIVE, event.livestream.status)
    }

    @Test
    fun pausedStaysOnTheLiveScreenAndAReplayPlaysItsRecording() = runBlocking {
        assertTrue(viewModel(livestream(LivestreamStatus.PAUSED)).eventFlow.first() is LivestreamViewModel.Event.ShowLive)
        assertTrue(
            viewModel(livestream(LivestreamStatus.REPLAY, "http://x/replay.m3u8")).eventFlow.first()
                is LivestreamViewModel.Event.ShowReplay
        )
        // Without a replay URL, a REPLAY status falls back to the trailer screen.
        assertTrue(viewModel(livestream(LivestreamStatus.REPLAY)).eventFlow.first() is LivestreamViewModel.Event.ShowTrailer)
    }
}
