/*
 * Checks the video page's controls through PlayerStart sessions. Each test opens a page, clicks a
 * control by id and polls the looper until the player or a view shows the effect. videoPage moves
 * the pager when a later item is asked for, and returns the page only once the pager sits on that
 * item with a view, so the test acts on the page it means. The options given to PlayerStart choose
 * the playlist, the logo and an ad feed for the tests that need them.
 */
package com.zendevia.player.pager

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.graphics.drawable.RoundedBitmapDrawable
import com.zendevia.common.ad.InVideoPagerAdSettings
import com.zendevia.player.common.PlayerSharedViewModel
import com.zendevia.player.common.R
import com.zendevia.player.pager.videoplayer.VideoPlayerFragmentV2
import com.zendevia.viewoptions.AdOption
import com.zendevia.viewoptions.LogoConfig
import com.zendevia.viewoptions.PlayerOption
import com.zendevia.viewoptions.ViewOptions
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The controls of a video page opened from the start. */
@RunWith(RobolectricTestRunner::class)
class PlayerControlsJobTest {

    /**
     * Item 0 is the start page and needs no move. For a later item it waits until the adapter
     * holds that item, sets it with ViewPager2's default smooth scroll, and then waits for the
     * page fragment.
     */
    private fun PlayerStart.videoPage(item: Int = 0): VideoPlayerFragmentV2 {
        if (item != 0) {
            assertTrue(runUntil { (pager?.adapter?.itemCount ?: 0) > item })
            pager!!.currentItem = item
        }
        assertTrue(runUntil { pager?.currentItem == item && (page as? VideoPlayerFragmentV2)?.view != null })
        return page as VideoPlayerFragmentV2
    }

    /**
     * Fails at once with a null-pointer error when the id is missing from the page.
     */
    private fun <T : View> VideoPlayerFragmentV2.find(id: Int): T = requireView().findViewById<T>(id)!!
    /**
     * The caption view is looked up inside the subtitle view; the result is empty when the caption
     * is not shown.
     */
    private fun VideoPlayerFragmentV2.caption(): String =
        find<View>(R.id.subtitleView).findViewById<TextView>(R.id.live_caption)!!.let { if (it.isShown) it.text.toString() else "" }

    @Test
    fun playPauseByTheBigButtonAndByATapOnTheVideo() = PlayerStart().use { start ->
        val page = start.videoPage()
        assertTrue(start.runUntil { page.player.isPlaying })
        page.find<View>(R.id.btn_play_pause).performClick()
        assertTrue(start.runUntil { !page.player.isPlaying })
        // A click on the video view must toggle playback back on, so both ways of toggling are
        // checked in one run.
        page.find<View>(R.id.video_player_view).performClick()
        assertTrue(start.runUntil { page.player.isPlaying })
    }

    @Test
    fun muteIsKeptOnTheNextPage() = PlayerStart().use { start ->
        val page = start.videoPage()
        // The starting mute state is read, not assumed, so the test holds either way; the next
        // page must start with the flipped state.
        val wasMuted = page.player.isMuted
        page.find<View>(R.id.mute_toggle).performClick()
        assertTrue(start.runUntil { page.player.isMuted != wasMuted })
        val next = start.videoPage(1)
        assertTrue(start.runUntil { next.player.isPlaying })
        assertEquals(!wasMuted, next.player.isMuted)
    }

    @Test
    fun longVideosShowTheSeekBarFrom300sShortOnesTheProgressBar() = PlayerStart(playlistId = "long_playlist").use { start ->
        val long = start.videoPage()
        assertEquals(View.VISIBLE, long.find<View>(R.id.bottomContainer).visibility)
        assertEquals(View.GONE, long.find<View>(R.id.simple_progress).visibility)
        val bar = long.find<SeekBar>(R.id.seekbar)
        assertTrue(start.runUntil { bar.max > 0 && bar.progress > 0 })
        val short = start.videoPage(1)
        assertEquals(View.GONE, short.find<View>(R.id.bottomContainer).visibility)
        assertEquals(View.VISIBLE, short.find<View>(R.id.simple_progress).visibility)
    }

    @Test
    fun captionsTurnOnAndOffAndShowTheSubtitleText() = PlayerStart().use { start ->
        val page = start.videoPage(1) // v_city: one subtitle track
        val toggle = page.find<View>(R.id.subtitle_toggle)
        assertEquals(View.VISIBLE, toggle.visibility)
        // The first click must bring up caption text, and the second must clear it.
        toggle.performClick()
        assertTrue(start.runUntil { page.caption().isNotEmpty() })
        toggle.performClick()
        assertTrue(start.runUntil { page.caption().isEmpty() })
    }

    @Test
    fun titleBarShowsTitleAndLogoMoreSendsOpenMoreAndCloseFinishes() {
        // With a Logo config, the more button's image must turn into a rounded bitmap once loaded.
        val options = ViewOptions.Builder().playerOption(PlayerOption(logoConfig = LogoConfig.Logo())).build()
        PlayerStart(options).use { start ->
            val page = start.videoPage()
            assertEquals("Welcome to the demo channel", (page.find<ViewGroup>(R.id.title).getChildAt(0) as TextView).text.toString())
            val more = page.find<ViewGroup>(R.id.more)
            assertTrue(start.runUntil { more.findViewById<ImageView>(R.id.img_more)!!.drawable is RoundedBitmapDrawable })
            val actions = mutableListOf<PlayerSharedViewModel.Action>()
            // Actions are collected on the main immediate dispatcher, so they arrive as the looper
            // runs. The scope is cancelled before the close click so the collector does not
            // outlive the check.
            val collect = CoroutineScope(Dispatchers.Main.immediate)
            collect.launch { page.playerSharedViewModel.actionFlow.collect { actions += it } }
            // The click goes to the group's first child, as in the sheet tests.
            more.getChildAt(0).performClick()
            assertTrue(start.runUntil { actions.any { it is PlayerSharedViewModel.Action.OpenMore } })
            collect.cancel()
            page.find<View>(R.id.img_close).performClick()
            assertTrue(start.runUntil { start.activity.isFinishing })
        }
    }

    @Test
    fun adItemsShowTheAdBadge() {
        // With offset 1 the test expects item 1 to be an ad and item 0 not, so only item 1 shows
        // the badge.
        val ads = AdOption(InVideoPagerAdSettings.Interstitial.Fwai("demo_ads", offset = 1, interval = 5))
        PlayerStart(ViewOptions.Builder().adOption(ads).build()).use { start ->
            assertEquals(View.GONE, start.videoPage().find<View>(R.id.ad_badge).visibility)
            val ad = start.videoPage(1)
            assertEquals(View.VISIBLE, ad.find<View>(R.id.ad_badge).visibility)
        }
    }

    @Test
    fun arrowsShowWhereThereIsAPreviousOrNextPageAndMoveThePager() = PlayerStart().use { start ->
        val first = start.videoPage()
        // The next arrow must appear on the first page while the previous arrow stays gone.
        // Clicking next must move to item 1, whose previous arrow then takes the pager back to 0.
        val next = first.find<View>(R.id.img_arrow_next_video_vertical)
        assertTrue(start.runUntil { next.visibility == View.VISIBLE })
        assertEquals(View.GONE, first.find<View>(R.id.img_arrow_prev_video_vertical).visibility)
        next.performClick()
        val second = start.videoPage(1)
        assertTrue(start.runUntil { second.find<View>(R.id.img_arrow_prev_video_vertical).visibility == View.VISIBLE })
        second.find<View>(R.id.img_arrow_prev_video_vertical).performClick()
        assertTrue(start.runUntil { start.pager!!.currentItem == 0 })
    }
}
