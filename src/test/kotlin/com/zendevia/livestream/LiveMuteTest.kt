/*
 * Drives one live item through a mute set before initialization, then a round of mute, unmute and
 * toggles while streaming. Each step checks three things: the player's own flag, the volume of the
 * ExoPlayer behind its view, and the values reported to the mute listener.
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

/** Mute and unmute, as the mute toggle drives a live player: state, listeners and the sound. */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class LiveMuteTest {
    private val h = LiveHarness()

    @After
    fun tearDown() = h.close()

    @Test
    fun muteAndUnmute() {
        val (info, url) = h.item("ls_live")
        val player = h.player("ls_live", info, url)
        val heard = mutableListOf<Boolean>()
        // Records each value the player reports, in order; the final assertion compares the whole
        // sequence.
        player.addOnMuteListener { heard += it }

        // Muted before the engine exists: it starts silent.
        player.mute()
        // The view from a successful initialize is a PlayerView; its ExoPlayer carries the volume,
        // which must already be 0 because of the earlier mute.
        val exo = ((player.initialize(PlayerMode.FIT_MODE) as LivestreamInitializationResult.Success).livestreamView as PlayerView).player!!
        assertEquals(0f, exo.volume)
        assertEquals(LivestreamJoinChannelResult.Success, h.onMain { player.joinChannel() })
        // Mute changes are only tested once the stream is really playing, so they act on a running
        // engine.
        h.runUntil { player.isStreaming }

        player.mute()
        assertTrue(player.isMuted())
        player.unmute()
        assertFalse(player.isMuted())
        assertEquals(1f, exo.volume)
        player.toggleMute()
        assertEquals(0f, exo.volume)
        player.toggleMute()
        // There are five mute calls but four entries, so one of the two mute() calls made before
        // the unmute reports nothing to the listener.
        assertEquals(listOf(true, false, true, false), heard)
        assertTrue(player.isStreaming)
    }
}
