package com.zendevia.livestream

import com.zendevia.common.PlayerMode
import com.zendevia.common.livestream.LivestreamProvider
import com.zendevia.common.livestream.LivestreamProviderInfo
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.LooperMode

/**
 * States reach the listeners: a stream that stalls (the stand-in's live HLS playlist gets no new
 * segments) goes Streaming -> Paused; a stream that finishes goes Streaming -> Ended.
 */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class LiveStatesTest {
    private val h = LiveHarness()
    private val ivs = LivestreamProviderInfo(LivestreamProvider.IVS)

    @After
    fun tearDown() = h.close()

    /** Live HLS goes with real time (playlist reloads and the stuck-playlist check). */
    private fun start(id: String, url: String, realMsPerStep: Long = 3): LivestreamPlayer {
        val player = h.player(id, ivs, url)
        player.initialize(PlayerMode.FIT_MODE)
        assertEquals(LivestreamJoinChannelResult.Success, h.onMain(realMsPerStep) { player.joinChannel() })
        return player
    }

    @Test
    fun stalledLiveStreamIsPausedThenLeaving() {
        val player = start("hls", h.media("live.m3u8"), realMsPerStep = 20)
        h.runUntil(realMsPerStep = 20) { "hls:Paused" in h.states }
        assertEquals(listOf("hls:Streaming", "hls:Paused"), h.states)
        player.leaveChannel()
        assertEquals("hls:Ended", h.states.last())
    }

    @Test
    fun finishedStreamEnds() {
        start("mp4", h.media("sample.mp4"))
        h.runUntil { "mp4:Ended" in h.states }
        assertEquals(listOf("mp4:Streaming", "mp4:Ended"), h.states)
        assertTrue(h.states.none { it.endsWith("Paused") })
    }
}
