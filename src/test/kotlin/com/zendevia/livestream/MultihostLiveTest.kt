/*
 * Plays the multi-host item from the backend's data file until it ends, collecting two flows on
 * the main dispatcher: the caption text and whether captions are available. Those collectors run
 * only while the harness idles the main looper, and they are cancelled before any assertion. That
 * way the lists no longer change once checking starts. A second test checks how the factory judges
 * a multi-host payload: whether the channel key is present and whether it is blank.
 */
package com.zendevia.livestream

import com.zendevia.common.PlayerMode
import com.zendevia.common.livestream.LivestreamProvider
import com.zendevia.common.livestream.LivestreamProviderInfo
import com.zendevia.common.livestream.LivestreamStreamer
import com.zendevia.common.livestream.MultihostLivestreamProviderPayload
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.LooperMode

/**
 * A multi-host item (the stand-in engine) plays and shows the live captions of its channel's
 * transcription, each while the stream's position is inside its time span.
 */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class MultihostLiveTest {
    private val h = LiveHarness()

    @After
    fun tearDown() = h.close()

    @Test
    fun multihostItemPlaysWithLiveCaptions() {
        val (info, url) = h.item("ls_multihost")
        // The provider comes from the data file's "provider.name", upper-cased and matched to the
        // enum in LiveHarness.item.
        assertEquals(LivestreamProvider.AGORA, info.name)
        val player = h.player("ls_multihost", info, url)
        val multihost = player as LivestreamMultihostController
        // The active streamers are set on the controller before initialize and join.
        multihost.updateActiveStreamers(setOf(LivestreamStreamer("host_ana"), LivestreamStreamer("host_ben")))

        val captions = mutableListOf<String>()
        val available = mutableListOf<Boolean>()
        // The Main dispatcher under a paused looper means collection happens only during the
        // harness's idle steps.
        val collectors = CoroutineScope(Dispatchers.Main)
        // Skips a value equal to the last recorded one, so each caption appears once however often
        // it is emitted.
        collectors.launch { multihost.transcriptionStringState.collect { if (captions.lastOrNull() != it) captions += it } }
        collectors.launch { player.isLiveCaptionAvailable.collect { available += it } }

        player.initialize(PlayerMode.FIT_MODE)
        assertEquals(LivestreamJoinChannelResult.Success, h.onMain { player.joinChannel() })
        // Real time paces the channel's timeline; the steps keep the stream's clock near it.
        h.runUntil(realMsPerStep = 20) { "ls_multihost:Ended" in h.states }
        // Stops both collectors so the recorded lists are fixed before the assertions below.
        collectors.cancel()

        assertEquals(listOf("ls_multihost:Streaming", "ls_multihost:Ended"), h.states)
        assertEquals(true, available.last())
        val spoken = captions.filter { it.isNotBlank() }
        assertEquals(listOf("Hi everyone, Ana and Ben here.", "Today we cook pasta together."), spoken)
        // After the last span the caption goes back to an empty string, which is why blank entries
        // are filtered out of "spoken" but still checked here.
        assertEquals("", captions.last())
        // Leaving after the stream has ended still returns Success, because the player is still
        // joined.
        assertEquals(LivestreamLeaveChannelResult.Success, player.leaveChannel())
    }

    @Test
    fun multihostPayloadIsChecked() {
        val url = h.media("sample.mp4")
        fun agora(payload: Map<String, String>?) = LivestreamProviderInfo(
            LivestreamProvider.AGORA, payload?.let { MultihostLivestreamProviderPayload(it) },
        )
        // A null payload and a payload without a "channel" key both give UnknownPayload.
        assertEquals(LivestreamPlayerFactoryResult.Error.UnknownPayload, h.get("m", agora(null), url))
        assertEquals(LivestreamPlayerFactoryResult.Error.UnknownPayload, h.get("m", agora(mapOf("app_id" to "a")), url))
        // A channel that is present but blank gives InvalidPayload instead.
        assertEquals(LivestreamPlayerFactoryResult.Error.InvalidPayload, h.get("m", agora(mapOf("channel" to " ")), url))
        assertTrue(h.get("m", agora(mapOf("channel" to "c")), url) is LivestreamPlayerFactoryResult.Success)
    }
}
