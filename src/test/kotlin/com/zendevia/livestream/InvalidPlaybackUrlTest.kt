package com.zendevia.livestream

import com.zendevia.common.PlayerMode
import com.zendevia.common.livestream.LivestreamProvider
import com.zendevia.common.livestream.LivestreamProviderInfo
import com.zendevia.common.livestream.MultihostLivestreamProviderPayload
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.LooperMode

/**
 * An invalid playback URL ends where the live page checks it: the factory refuses a malformed one
 * (InvalidPlaybackUrl); with none the player says it needs one (the page reports
 * InvalidPlaybackUrl) and cannot join; an address that serves no stream fails the join.
 */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class InvalidPlaybackUrlTest {
    private val h = LiveHarness()
    private val ivs = LivestreamProviderInfo(LivestreamProvider.IVS)

    @After
    fun tearDown() = h.close()

    @Test
    fun invalidPlaybackUrlEndsInTheErrorPath() {
        val multihost = LivestreamProviderInfo(LivestreamProvider.AGORA, MultihostLivestreamProviderPayload(mapOf("channel" to "c")))
        for (bad in listOf("not a url", "ftp://host/live.m3u8", "http:///live.m3u8", "")) {
            assertEquals(bad, LivestreamPlayerFactoryResult.Error.InvalidPlaybackUrl, h.get("ls_live", ivs, bad))
            assertEquals(bad, LivestreamPlayerFactoryResult.Error.InvalidPlaybackUrl, h.get("ls_live", multihost, bad))
        }

        val noUrl = h.player("ls_completed", ivs, null)
        assertTrue(noUrl.isPlaybackUrlValidationRequired)
        noUrl.initialize(PlayerMode.FIT_MODE)
        assertEquals(LivestreamJoinChannelResult.Error.ErrorJoining, h.onMain { noUrl.joinChannel() })

        val missing = h.player("ls_live", ivs, h.media("missing.m3u8"))
        missing.initialize(PlayerMode.FIT_MODE)
        assertEquals(LivestreamJoinChannelResult.Error.ErrorJoining, h.onMain { missing.joinChannel() })
        assertTrue(h.states.single().startsWith("ls_live:Failed"))
        assertFalse(missing.isStreaming || missing.isInitializing)
        assertEquals(LivestreamLeaveChannelResult.Error.NotJoined, missing.leaveChannel())
    }
}
