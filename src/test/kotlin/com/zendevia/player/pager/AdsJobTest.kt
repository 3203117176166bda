/*
 * Runs the pager through PlayerStart, with and without an ad option, and checks where ads land and
 * how they behave. Three helper extensions support the checks. One lists the adapter's feed
 * elements, one parses every tracked request body and keeps the event names for one playable id,
 * and one finds the first TextView in a view tree. The ad test checks placement, the badge on the
 * ad page, tracking until playback ends, and that the pager then moves on by itself.
 */
package com.zendevia.player.pager

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.gson.JsonParser
import com.zendevia.common.ad.AdBadgeOption
import com.zendevia.common.ad.AdBadgeTextType
import com.zendevia.common.ad.InVideoPagerAdSettings.Interstitial
import com.zendevia.common.feed.FeedElement
import com.zendevia.player.pager.internal.adapter.ViewPagerAdapter
import com.zendevia.player.pager.videoplayer.VideoPlayerFragmentV2
import com.zendevia.viewoptions.AdOption
import com.zendevia.viewoptions.ViewOptions
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Ads in the pager through the start; the insertion rules are in LazyLoaderAdsTest. */
@RunWith(RobolectricTestRunner::class)
class AdsJobTest {

    private fun PlayerStart.items(): List<FeedElement> {
        val adapter = pager!!.adapter as ViewPagerAdapter
        return (0 until adapter.itemCount).map { adapter.getItem(it)!!.feedElement }
    }

    /**
     * Bodies without _playable_id are skipped by the safe call; every matching body must carry
     * event_name.
     */
    private fun PlayerStart.sentFor(id: String) = server.tracking.all
        .map { JsonParser.parseString(it.body).asJsonObject }
        .filter { it["_playable_id"]?.asString == id }.map { it["event_name"].asString }

    /**
     * Depth first: the view itself wins if it is a TextView, otherwise children are searched in
     * index order; returns null when none is found.
     */
    private fun View.firstText(): TextView? = this as? TextView
        ?: (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).firstText() } }

    @Test
    fun anAdAppearsAfterTheConfiguredItemsShowsItsBadgePlaysAndIsTrackedAsAnAd() {
        // offset 1 with interval 3 puts the first ad at index 1, so the first three items are
        // expected as video, ad, video.
        val options = ViewOptions.Builder()
            .adOption(AdOption(Interstitial.Fwai("demo_ads", offset = 1, interval = 3)))
            .adBadgeOption(AdBadgeOption(adBadgeLabel = AdBadgeTextType.AD, adBadgeTextColor = Color.RED))
            .build()
        PlayerStart(options).use { start ->
            assertTrue(start.runUntil { start.pager?.adapter?.let { it.itemCount > 2 } == true })
            val items = start.items()
            assertEquals(listOf(false, true, false), items.take(3).map { it.elementIsAd })
            assertEquals("ad_sneakers", items[1].id)

            // The pager is expected to reach index 1 by itself and host the ad in a
            // VideoPlayerFragmentV2.
            assertTrue(start.runUntil { start.pager!!.currentItem == 1 && start.page is VideoPlayerFragmentV2 })
            val badge = start.page!!.requireView().findViewById<View>(R.id.ad_badge)!!
            assertEquals(View.VISIBLE, badge.visibility)
            assertEquals("Ad", badge.firstText()!!.text.toString())
            assertEquals(Color.RED, badge.firstText()!!.currentTextColor)

            // The ad is tracked under its own id, ad_sneakers, with the same event names as a
            // normal video.
            assertTrue(start.runUntil { "PlaybackEnded" in start.sentFor("ad_sneakers") })
            assertTrue(start.sentFor("ad_sneakers").containsAll(listOf("OnVideoImpression", "OnVideoStartedPlaying")))
            // Once the ad has ended, the pager is expected to advance to index 2 without any
            // input.
            assertTrue(start.runUntil { start.pager!!.currentItem == 2 })
        }
    }

    @Test
    fun withoutAdsNoAdItemAppears() = PlayerStart().use { start ->
        assertTrue(start.runUntil { start.pager?.adapter?.let { it.itemCount >= 5 } == true })
        assertTrue(start.items().none { it.elementIsAd })
        assertEquals(listOf("v_intro", "v_city", "v_recipe", "v_product", "v_dance"), start.items().take(5).map { it.id })
    }
}
