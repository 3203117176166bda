/*
 * Runs a single-host live item from the backend's data file through its whole life: initialize,
 * join, stream, leave and destroy. Each call is repeated in the wrong state to check the error it
 * returns. Joins run on the main thread through the harness, and the harness advances the paused
 * looper in steps until the player reports streaming.
 */
package com.zendevia.livestream

import com.google.android.exoplayer2.ui.PlayerView
import com.zendevia.common.PlayerMode
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.LooperMode

/** A live item plays its stream from the backend stand-in, driven as a live page drives it. */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class LivePlaybackTest {
    private val h = LiveHarness()

    @After
    fun tearDown() = h.close()

    @Test
    fun liveItemPlaysItsStream() {
        val (info, url) = h.item("ls_live")
        val player = h.player("ls_live", info, url)
        assertTrue(player.isPlaybackUrlValidationRequired)
        // The single-host provider must not yield a multi-host controller.
        assertFalse(player is LivestreamMultihostController)

        val init = player.initialize(PlayerMode.FULL_BLEED_MODE) as LivestreamInitializationResult.Success
        val exo = (init.livestreamView as PlayerView).player!!
        assertTrue(player.isInitialized)
        // A second initialize on an initialized player is refused as WrongState, whatever the
        // mode.
        assertEquals(LivestreamInitializationResult.Error.WrongState, player.initialize(PlayerMode.FIT_MODE))

        assertEquals(LivestreamJoinChannelResult.Success, h.onMain { player.joinChannel() })
        // Joining twice returns AlreadyJoined rather than joining again.
        assertEquals(LivestreamJoinChannelResult.Error.AlreadyJoined, h.onMain { player.joinChannel() })
        h.runUntil { player.isStreaming }
        // Waits for the position to pass 1 000 ms, so the media is really advancing and not just
        // opened.
        h.runUntil { exo.currentPosition > 1_000 }
        // Exactly one state reaches the listener while playing, formatted by the harness as
        // "id:state".
        assertEquals(listOf("ls_live:Streaming"), h.states)

        assertEquals(LivestreamLeaveChannelResult.Success, player.leaveChannel())
        // A second leave returns NotJoined.
        assertEquals(LivestreamLeaveChannelResult.Error.NotJoined, player.leaveChannel())
        assertFalse(player.isStreaming)
        player.destroy()
        assertFalse(player.isInitialized)
        // After destroy, leave returns WrongState instead of NotJoined, so the lifecycle state is
        // checked before the join state.
        assertEquals(LivestreamLeaveChannelResult.Error.WrongState, player.leaveChannel())
    }
}
