/*
 * Builds common player controls in plain Robolectric and reads back what the caller or the layout
 * sets. The live badge shows one label per badge type, or none. The seek bar and arrow layouts
 * hold the views and defaults that their bindings expose. The picture-in-picture container hides
 * every child except the video surface, and restores only the children that were visible before.
 */
package com.zendevia.player.common

import android.view.LayoutInflater
import android.view.SurfaceView
import android.view.View
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.zendevia.player.common.databinding.FwPlayerCommonNextPreviousVideoBinding
import com.zendevia.player.common.databinding.FwPlayerCommonViewLiveBadgeBinding
import com.zendevia.player.common.databinding.FwPlayerCommonViewSeekbarBinding
import com.zendevia.player.common.pip.PipAwareConstraintLayout
import com.zendevia.player.common.widget.livebadge.LiveBadgeView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Controls of the common part inflated from their layouts.
 */
@RunWith(RobolectricTestRunner::class)
class CommonControlsTest {

    /**
     * The application context gets an AppCompat theme before anything is inflated, so the theme
     * attributes the layouts reference can resolve.
     */
    private val context = RuntimeEnvironment.getApplication().apply {
        setTheme(androidx.appcompat.R.style.Theme_AppCompat)
    }
    private val inflater = LayoutInflater.from(context)

    @Test
    fun theLiveBadgeShowsTheStateItsCallerSets() {
        val badge = LiveBadgeView(context)
        // Binding to the badge itself reads its two labels by id from the views the badge already
        // holds.
        val binding = FwPlayerCommonViewLiveBadgeBinding.bind(badge)
        // Lists the text of each label that is VISIBLE, so a hidden label never counts even if it
        // has text.
        fun shown() = listOf(binding.fwPlayerCommonLive, binding.fwPlayerCommonReplay)
            .filter { it.visibility == View.VISIBLE }.map(TextView::getText).map(CharSequence::toString)

        // A new badge shows neither label until a type is set.
        assertEquals(emptyList<String>(), shown())
        badge.setBadgeType(LiveBadgeView.BadgeType.Replay)
        assertEquals(listOf("REPLAY"), shown())
        badge.setBadgeType(LiveBadgeView.BadgeType.Live)
        assertEquals(listOf("LIVE"), shown())
        // None hides both labels again, after a type had shown one.
        badge.setBadgeType(LiveBadgeView.BadgeType.None)
        assertEquals(emptyList<String>(), shown())
    }

    @Test
    fun theSeekBarAndArrowLayoutsHoldWhatTheirBindingsRead() {
        // Inflated with no parent and not attached, so only the layout's own attributes apply.
        val seekBar = FwPlayerCommonViewSeekbarBinding.inflate(inflater, null, false)
        assertNotNull(seekBar.seekbar)
        // The separator between the two time texts is " / ", with spaces on both sides.
        assertEquals(" / ", seekBar.tvSeparator.text.toString())
        val arrows = FwPlayerCommonNextPreviousVideoBinding.inflate(inflater, null, false)
        // The layout manager shows the arrows; until then they are hidden.
        assertEquals(View.GONE, arrows.imgArrowNextVideo.visibility)
        assertEquals(View.GONE, arrows.imgArrowPrevVideoVertical.visibility)
    }

    @Test
    fun inPictureInPictureOnlyTheVideoStaysVisible() {
        val container = PipAwareConstraintLayout(context)
        val video = SurfaceView(context)
        val overlay = TextView(context)
        val hiddenOverlay = TextView(context).apply { visibility = View.GONE }
        listOf(video, overlay, hiddenOverlay).forEach(container::addView)

        // Entering picture-in-picture leaves the surface visible and makes the other children
        // INVISIBLE, so they keep their layout space.
        container.onPipModeChanged(true)
        assertEquals(View.VISIBLE, video.visibility)
        assertEquals(View.INVISIBLE, overlay.visibility)

        container.onPipModeChanged(false)
        // Leaving restores the overlay, but a child that was GONE before stays GONE, so the
        // container must remember each child's earlier visibility.
        assertEquals(View.VISIBLE, overlay.visibility)
        assertEquals(View.GONE, hiddenOverlay.visibility)
    }
}
