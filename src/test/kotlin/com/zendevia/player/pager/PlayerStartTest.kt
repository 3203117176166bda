/*
 * Checks how the player opens and handles its feed through PlayerStart: which video page comes up
 * and whether playback reports its end to the local server's tracking log. It also covers what
 * happens at the end of the feed and with a playlist the server does not have.
 */
package com.zendevia.player.pager

import android.view.View
import com.zendevia.common.player.FeedCompleteAction
import com.zendevia.common.player.VideoPlayerVersion
import com.zendevia.player.pager.videoplayer.VideoPlayerFragment
import com.zendevia.player.pager.videoplayer.VideoPlayerFragmentV2
import com.zendevia.viewoptions.PlayerOption
import com.zendevia.viewoptions.ViewOptions
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The start: a host opens the player on the data file's playlist. */
@RunWith(RobolectricTestRunner::class)
class PlayerStartTest {

    /**
     * The same raw-text match on the tracking log as in the story-block tests: a PlaybackEnded
     * event for videoId.
     */
    private fun ended(start: PlayerStart, videoId: String) = start.server.tracking.all.any {
        it.body.contains("\"event_name\":\"PlaybackEnded\"") && it.body.contains("\"_video_id\":\"$videoId\"")
    }

    @Test
    fun thePlaylistOpensPlaysItsFirstVideoAndMovesOnWhenItEnds() = PlayerStart().use { start ->
        assertTrue(start.runUntil { start.page is VideoPlayerFragmentV2 })
        assertEquals(0, start.pager!!.currentItem)
        // The first video must end, and the pager must then move by itself to item 1.
        assertTrue(start.runUntil { ended(start, "v_intro") })
        assertTrue(start.runUntil { start.pager!!.currentItem == 1 })
    }

    @Test
    fun theOlderVideoPageOpensWhenTheOptionsAskForIt() {
        // V1 opens the older VideoPlayerFragment, which must also play the first video to its end.
        val options = ViewOptions.Builder().playerOption(PlayerOption(videoPlayerVersion = VideoPlayerVersion.V1)).build()
        PlayerStart(options).use { start ->
            assertTrue(start.runUntil { start.page is VideoPlayerFragment })
            assertTrue(start.runUntil { ended(start, "v_intro") })
        }
    }

    @Test
    fun atTheFeedsEndThePlayerClosesUnlessItLoops() {
        // With STOP the activity must finish after the feed's last video. The wait allows 60 s for
        // the whole feed to play, and v_dance must have ended by then.
        val options = ViewOptions.Builder().playerOption(PlayerOption(feedCompleteAction = FeedCompleteAction.STOP)).build()
        PlayerStart(options).use { start ->
            assertTrue(start.runUntil(60_000) { start.activity.isFinishing })
            assertTrue(start.runUntil { ended(start, "v_dance") })
        }
    }

    @Test
    fun aFeedThatFailsLeavesAnEmptyPagerWithoutEitherLoader() = PlayerStart(playlistId = "no_such_playlist").use { start ->
        assertTrue(start.runUntil { start.pager != null })
        // After a second of running, the pager must still be empty, the progress view GONE, the
        // loader not shown and the activity still open.
        start.run(1_000)
        assertEquals(0, start.pager!!.adapter!!.itemCount)
        assertEquals(View.GONE, start.activity.findViewById<View>(R.id.progress)!!.visibility)
        assertFalse(start.activity.findViewById<View>(R.id.loader)!!.isShown)
        assertFalse(start.activity.isFinishing)
    }
}
