/*
 * Checks each state a livestream item can take in the pager by opening items of
 * `upcoming_playlist` or `live_playlist` through PlayerStart and waiting on the page shown. Those
 * states are upcoming with trailer, live, paused, replay and finished without replay; the V1
 * screens are checked too. Playback is read through position, which finds an ExoPlayer by
 * reflection under a named view and gives -1 when there is none. Status changes come either from
 * setStatus, an HTTP POST to the stub's status path, or from status frames pushed on the
 * livestream channel. enterLive here does not open the item, so callers chain it after open(1).
 */
package com.zendevia.player.pager

import android.content.pm.PackageManager
import android.content.res.Configuration
import android.view.View
import android.widget.EditText
import android.widget.SeekBar
import com.google.android.exoplayer2.Player
import com.google.gson.JsonObject
import com.zendevia.common.player.LivestreamPlayerVersion
import com.zendevia.common.player.VideoPlayerVersion
import com.zendevia.player.pager.livestreamplayer.completed.CompletedFragment
import com.zendevia.player.pager.livestreamplayer.live.LiveFragment
import com.zendevia.player.pager.livestreamplayer.live.LiveFragmentV2
import com.zendevia.player.pager.livestreamplayer.replay.ReplayFragment
import com.zendevia.player.pager.livestreamplayer.replay.ReplayFragmentV2
import com.zendevia.player.pager.livestreamplayer.trailer.TrailerFragment
import com.zendevia.player.pager.livestreamplayer.trailer.TrailerFragmentV2
import com.zendevia.viewoptions.PlayerOption
import com.zendevia.viewoptions.ViewOptions
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL

/** The livestream pages of the data file's `live_playlist`, opened from the start (V2 screens unless told). */
@RunWith(RobolectricTestRunner::class)
class LivestreamJobTest {

    /** The position of the first ExoPlayer under [name]. */
    private fun PlayerStart.position(name: String): Long = view(name)?.let { all(it) }.orEmpty()
        .mapNotNull { v -> runCatching { v.javaClass.getMethod("getPlayer").invoke(v) as? Player }.getOrNull() }
        .firstOrNull()?.currentPosition ?: -1

    /** Unlocks the live page with its access code and taps to enter. */
    private fun PlayerStart.enterLive() {
        // The gate must already be showing, because this helper does not open the live item
        // itself.
        assertTrue(runUntil { page is LiveFragmentV2 && shows("gatewayContainer") })
        (view("etAccessCode") as EditText).setText("0000")
        view("btnEnter")!!.performClick()
        // run(1500) gives the wrong code time to be refused. Here only the gate staying up is
        // checked.
        run(1500)
        assertTrue("a wrong code is refused", shows("gatewayContainer"))
        (view("etAccessCode") as EditText).setText("2468")
        view("btnEnter")!!.performClick()
        assertTrue(runUntil { !shows("gatewayContainer") })
        // The overlay is optional. The helper waits up to 3 s for it and clicks it only if it
        // appears.
        if (runUntil(3_000) { shows("tapToEnter") }) view("tapToEnter")!!.performClick()
    }

    private fun PlayerStart.setStatus(id: String, status: String) {
        // Posts a JSON body holding [status] to the stub server's status path for stream [id].
        val post = URL("${server.baseUrl}/_stub/live_streams/$id/status").openConnection() as HttpURLConnection
        post.requestMethod = "POST"
        post.doOutput = true
        // use closes the stream after writing, so the body is complete before the response code is
        // read.
        post.outputStream.use { it.write("""{"status":"$status"}""".toByteArray()) }
        // Reading responseCode completes the request, and anything but 200 fails the test.
        assertEquals(200, post.responseCode)
    }

    @Test
    fun anUpcomingStreamShowsItsTrailerAndCountdownAndTurnsLiveWithItsStatus() = PlayerStart(playlistId = "upcoming_playlist").use { start ->
        assertTrue(start.runUntil { start.page is TrailerFragmentV2 && start.view("countDown")?.isShown == true })
        // The trailer video must be playing before the status change.
        assertTrue(start.runUntil { start.position("video_player_view") > 0 })
        start.setStatus("ls_upcoming", "active")
        // the viewer stays on the stream (the next item is a video) and sees its live page there
        assertTrue(start.runUntil { start.page is LiveFragmentV2 || start.pager!!.currentItem != 0 })
        assertEquals(0, start.pager!!.currentItem)
        assertTrue(start.page is LiveFragmentV2)
    }

    @Test
    fun aLiveItemUnlocksPlaysAndItsMutePipAndCloseWork() {
        val packages = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        // The feature is reported before the player starts, so closing goes into
        // picture-in-picture.
        packages.setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, true)
        PlayerStart(playlistId = "live_playlist").use { start ->
            start.open(1).enterLive()
            assertTrue("live video plays", start.runUntil { start.position("livestream_player_view") > 0 })
            val mute = start.view("mute_toggle")!!
            // The label is compared with its earlier value rather than with a fixed text, so the
            // check does not depend on the label's wording.
            val muteLabel = mute.contentDescription
            mute.performClick()
            assertTrue("mute", start.runUntil { mute.contentDescription != muteLabel })
            start.view("img_close")!!.performClick()
            assertTrue("PiP", start.runUntil { start.activity.isInPictureInPictureMode })
            // The activity is told it has left picture-in-picture. The feature is then removed, so
            // the second close finishes the activity.
            start.activity.onPictureInPictureModeChanged(false, Configuration())
            packages.setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, false)
            start.view("img_close")!!.performClick()
            assertTrue("close", start.runUntil { start.activity.isFinishing })
        }
    }

    @Test
    fun aPausedLiveShowsItsPausedStateUntilItGoesOn() = PlayerStart(playlistId = "live_playlist").use { start ->
        start.open(1).enterLive()
        // Not paused right after entering.
        assertFalse(start.shows("pausedContainer"))
        // Status frames on the ls_live channel switch the paused state on and then off.
        start.server.livestreamChannels.push("ls_live", "status", JsonObject().apply { addProperty("status", "paused") })
        assertTrue(start.runUntil { start.shows("pausedContainer") })
        start.server.livestreamChannels.push("ls_live", "status", JsonObject().apply { addProperty("status", "active") })
        assertTrue(start.runUntil { !start.shows("pausedContainer") })
    }

    @Test
    fun aReplayPlaysItsChatAndEventsInStepAndASeekMovesThem() = PlayerStart(playlistId = "live_playlist").use { start ->
        start.open(2)
        // Item 2 is the replay. Its chat follows the video, so the message checked below as absent
        // is not shown yet.
        assertTrue(start.runUntil { start.page is ReplayFragmentV2 && start.position("video_player_view") > 0 })
        assertTrue(start.runUntil { start.showsText("message_list_view", "First!") })
        assertTrue("the chat row is on screen", start.runUntil { start.shownText("message_list_view", "First!")?.let(::onScreen) != null })
        assertTrue("REPLAY badge clear of the title", start.runUntil { start.apart("live_badge", "title") })
        assertFalse(start.showsText("message_list_view", "Love the color"))
        assertTrue("the replay's deal price", start.runUntil { start.showsText("highlight_products", "Rain jacket") && start.showsText("highlight_products", "80.10") })
        // The pager is still on item 2, so playback did not move it on.
        assertEquals(2, start.pager!!.currentItem)
        val seekBar = start.view("seekbar") as SeekBar
        val listener = shadowOf(seekBar).onSeekBarChangeListener
        // The seek goes through the bar's own listener as one drag: start tracking, set progress
        // 0, stop tracking.
        listener.onStartTrackingTouch(seekBar)
        seekBar.progress = 0
        listener.onStopTrackingTouch(seekBar)
        // Seeking back removes the highlight that the replay reached later, and the video must be
        // under 1 s.
        assertTrue("a seek back takes the highlight away", start.runUntil { !start.showsText("highlight_products", "Rain jacket") })
        assertTrue(start.position("video_player_view") < 1000)
        // With the replay running again from the start, the chat reaches the message that was
        // missing before the seek.
        assertTrue(start.runUntil { start.showsText("message_list_view", "Love the color") })
    }

    @Test
    fun aFinishedStreamWithoutReplayShowsTheCompletedPageThenMovesOn() = PlayerStart(playlistId = "live_playlist").use { start ->
        start.open(3)
        assertTrue(start.runUntil {
            // The completed page shows its next arrow in either orientation.
            start.page is CompletedFragment && start.shows("thumbnail") &&
            (start.shows("img_arrow_next_video") || start.shows("img_arrow_next_video_vertical"))
        })
        assertTrue("it says so", start.showsText("center_hint", "This livestream has ended"))
        // After 1 s the pager must still be on item 3. Within 8 s it must have moved on to item 4
        // without any input.
        start.run(1000)
        assertEquals("the page stays a while", 3, start.pager!!.currentItem)
        assertTrue(start.runUntil(8_000) { start.pager!!.currentItem == 4 })
    }

    @Test
    fun theV1ScreensOpenForTrailerLiveAndReplay() {
        // V1 for both player kinds, set through ViewOptions on PlayerStart.
        val option = PlayerOption(livestreamPlayerVersion = LivestreamPlayerVersion.V1, videoPlayerVersion = VideoPlayerVersion.V1)
        PlayerStart(ViewOptions.Builder().playerOption(option).build(), "live_playlist").use { start ->
            assertTrue(start.runUntil { start.page is TrailerFragment && start.shows("countDown") })
            // Each open is checked for its V1 page and a shown or playing player before the next
            // item is opened.
            start.open(1)
            assertTrue(start.runUntil { start.page is LiveFragment && start.shows("livestream_player_view") })
            start.open(2)
            assertTrue(start.runUntil { start.page is ReplayFragment && start.position("video_player_view") > 0 })
        }
    }
}
