/*
 * Checks, through a running player, which tracking bodies reach the server and which
 * VideoAnalyticsEvent types the host hears. The helpers parse every recorded tracking body as JSON
 * and keep those of one _playable_id, so each test reads one video's event names in sending order.
 * host filters hostEvents by video id and maps them to class names. The tests cover a full watch
 * of v_intro, clicks on pause, resume, mute and close, a swipe to v_city, and a replay of v_intro.
 */
package com.zendevia.player.pager

import android.view.View
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.zendevia.analyticsevents.player.PlayerLifecycleAnalyticsEvent
import com.zendevia.analyticsevents.player.VideoAnalyticsEvent
import com.zendevia.viewoptions.PlayerOption
import com.zendevia.viewoptions.ViewOptions
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Tracking and host analytics through the start: what the tracking endpoint (the backend
 * stand-in) receives and what the host's listener hears while a viewer watches. The rules they
 * rest on are in HostAnalyticsReportersTest, TrackingHandlersTest and EventTrackerTest.
 */
@RunWith(RobolectricTestRunner::class)
class TrackingJobTest {

    /**
     * Bodies whose _playable_id is missing or names another video are dropped, and the order of
     * server.tracking.all is kept.
     */
    private fun PlayerStart.sent(videoId: String): List<JsonObject> = server.tracking.all
        .map { JsonParser.parseString(it.body).asJsonObject }
        .filter { it["_playable_id"]?.asString == videoId }

    private fun PlayerStart.names(videoId: String) = sent(videoId).map { it["event_name"].asString }

    private fun PlayerStart.host(videoId: String) =
        hostEvents.filterIsInstance<VideoAnalyticsEvent>().filter { it.videoInfo?.id == videoId }.map { it::class.simpleName }

    private fun PlayerStart.view(id: Int): View = page!!.requireView().findViewById<View>(id)!!

    @Test
    fun watchingAVideoSendsItsEventsInOrderAndReportsThemToTheHostOnce() = PlayerStart().use { start ->
        assertTrue(start.runUntil { "PlaybackEnded" in start.names("v_intro") })
        val names = start.names("v_intro")
        // indexOf gives each name's first position, or -1 if it is absent. Requiring no -1 and an
        // already sorted list checks that the first occurrences come in this order: for example
        // [0, 1, 3, 4, 5, 7] passes, while [0, 3, 1, 4, 5, 7] fails.
        val firsts = listOf("OnVideoImpression", "OnVideoStartedPlaying", "Comp25p", "Comp50p", "Comp75p", "PlaybackEnded")
            .map { names.indexOf(it) }
        assertTrue("$names", -1 !in firsts && firsts == firsts.sorted())
        // The first OnPlaybackProgress must fall between the first OnVideoStartedPlaying and the
        // first PlaybackEnded.
        assertTrue(names.indexOf("OnPlaybackProgress") in firsts[1]..firsts.last())
        // Exactly one OnVideoStartedPlaying is allowed for the whole watch.
        assertEquals(1, names.count { it == "OnVideoStartedPlaying" })
        assertEquals(
            listOf("OnImpression", "OnStarted", "OnFirstQuartile", "OnSecondQuartile", "OnThirdQuartile", "OnLast90PercentOfTheVideo", "OnEnded"),
            start.host("v_intro"),
        )
    }

    @Test
    fun pauseResumeMuteAndFullScreenClicksAreTracked() = PlayerStart().use { start ->
        assertTrue(start.runUntil { "OnVideoStartedPlaying" in start.names("v_intro") })
        // Each pair is a view to tap and the tracking names that must appear afterwards. Order
        // matters: the second tap on the video view resumes what the first one paused.
        listOf(
            R.id.video_player_view to listOf("OnVideoPaused", "Pause"),
            R.id.video_player_view to listOf("OnVideoResumed", "Resume"),
            R.id.mute_toggle to listOf("OnVideoMute", "VideoMute"),
            R.id.img_close to listOf("OnVideoGoneFullScreen", "ExitFullScreen"),
        ).forEach { (id, events) ->
            start.view(id).performClick()
            // The message shows the expected names next to those sent so far, and the wait is
            // given a limit of 5_000.
            assertTrue("$events: ${start.names("v_intro")}", start.runUntil(5_000) { start.names("v_intro").containsAll(events) })
        }
        // Host click events are picked by their OnClick prefix and must arrive in the order of the
        // taps.
        assertEquals(listOf("OnClickToPause", "OnClickToResume", "OnClickMute", "OnClickToQuitFullScreen"),
            start.host("v_intro").filter { it!!.startsWith("OnClick") })
    }

    @Test
    fun aSwipeMarksTheNextPlayAsSwipeTriggered() = PlayerStart().use { start ->
        assertTrue(start.runUntil { "OnVideoStartedPlaying" in start.names("v_intro") })
        val pager = start.pager!!
        pager.beginFakeDrag()
        // A drag of minus 60% of the pager height moves to the next item, which the test confirms
        // as currentItem 1.
        pager.fakeDragBy(-pager.height * 0.6f)
        pager.endFakeDrag()
        assertTrue(start.runUntil { "OnVideoStartedPlaying" in start.names("v_city") })
        assertEquals(1, pager.currentItem)
        val started = start.sent("v_city").first { it["event_name"].asString == "OnVideoStartedPlaying" }
        // The start reached by the drag carries play_trigger swipe_right inside event_properties.
        assertEquals("swipe_right", started["event_properties"].asJsonObject["play_trigger"].asString)
    }

    @Test
    fun aReplayedVideoIsNotTrackedAsANewFirstPlay() {
        // With autoPlayOnComplete off, the pager stays on item 0 and v_intro plays again, which is
        // how the test gets two OnEnded events.
        val options = ViewOptions.Builder().playerOption(PlayerOption(autoPlayOnComplete = false)).build()
        PlayerStart(options).use { start ->
            val ends = { start.hostEvents.count { it is PlayerLifecycleAnalyticsEvent.OnEnded && it.videoInfo?.id == "v_intro" } }
            // Waits, with a limit of 25_000, until the host has heard OnEnded twice, so at least
            // one repeat has finished.
            assertTrue(start.runUntil(25_000) { ends() >= 2 })
            assertEquals(0, start.pager!!.currentItem)
            val names = start.names("v_intro")
            // Each of these names must be counted once, even though the video ended twice.
            listOf("OnVideoImpression", "OnVideoStartedPlaying", "Comp25p", "PlaybackEnded").forEach {
                assertEquals(it, 1, names.count { name -> name == it })
            }
            assertEquals(1, start.host("v_intro").count { it == "OnStarted" })
            // the first play's end counts as engaged, the repeat's end does not
            assertEquals(names.toString(), 1, names.count { it == "OnUserEngagedV2" })
        }
    }
}
