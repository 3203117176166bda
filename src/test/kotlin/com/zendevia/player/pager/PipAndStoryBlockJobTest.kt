package com.zendevia.player.pager

import android.content.pm.PackageManager
import android.content.res.Configuration
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.zendevia.di.GlobalDiScope
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.player.common.R as CommonR
import com.zendevia.player.common.installPlayerGlobalModule
import com.zendevia.player.common.internal.pip.PipController
import com.zendevia.player.common.internal.storyblock.StoryBlockHelper
import com.zendevia.player.common.pip.PipCommander
import com.zendevia.player.common.pip.model.PipPlayer
import com.zendevia.player.common.storyblock.StoryBlockCompactStateProvider
import com.zendevia.player.common.videoPlayer.AutoPlayVideoViewModel
import com.zendevia.player.pager.videoplayer.R as VideoR
import com.zendevia.player.pager.videoplayer.VideoPlayerFragmentV2
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Picture-in-picture, the story block mode and the embedded autoplay views (issue 15). */
@RunWith(RobolectricTestRunner::class)
class PipAndStoryBlockJobTest {

    private fun ended(start: PlayerStart, videoId: String) = start.server.tracking.all.any {
        it.body.contains("\"event_name\":\"PlaybackEnded\"") && it.body.contains("\"_video_id\":\"$videoId\"")
    }

    @Test
    fun thePipButtonEntersPipOverlaysHideAndReturnPlaybackGoesOnAndPipCloses() {
        shadowOf(RuntimeEnvironment.getApplication().packageManager)
            .setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, true)
        PlayerStart().use { start ->
            assertTrue(start.runUntil { start.page is VideoPlayerFragmentV2 && start.page!!.view != null })
            val root = start.page!!.requireView()
            val container = root.findViewById<ConstraintLayout>(VideoR.id.pip_aware_container)!!
            val titleBar = root.findViewById<View>(VideoR.id.title_bar)!!
            assertTrue(start.runUntil { titleBar.visibility == View.VISIBLE })

            root.findViewById<View>(CommonR.id.img_close)!!.performClick()
            assertTrue(start.runUntil { start.activity.isInPictureInPictureMode })
            start.controller.pause()
            start.activity.onPictureInPictureModeChanged(true, Configuration())
            assertTrue(start.runUntil { titleBar.visibility != View.VISIBLE })
            assertTrue(start.runUntil { ended(start, "v_intro") })

            start.activity.onPictureInPictureModeChanged(false, Configuration())
            start.controller.resume()
            assertTrue(start.runUntil { titleBar.visibility == View.VISIBLE })
            assertTrue(container.isShown)

            start.activity.onPictureInPictureModeChanged(true, Configuration())
            GlobalDiScope.provide<PipCommander>(createKey("", PipCommander::class.java), ParametersHolder())!!.closePip()
            assertTrue(start.runUntil { start.activity.isFinishing })
        }
    }

    /**
     * Nothing in the program opens the story-block entry (the host's story block view is not part
     * of it): the rules its pages follow, on the program's own story block helper.
     */
    @Test
    fun aCompactStoryBlockAutoPlaysPausesOutOfViewAndStopsAutoPlayInFullScreenOrPip() {
        installPlayerGlobalModule(RuntimeEnvironment.getApplication())
        val helper = StoryBlockHelper(true, "block")
        val rules = object : AutoPlayVideoViewModel(helper, StoryBlockCompactStateProvider(true), true, false) {}
        assertTrue(rules.shouldAutoPlayIfInStoryCompactMode())
        assertTrue(rules.shouldResumeIfStoryBlock())

        rules.calculatePlayingState(isCurrentFragmentVisible = false, isPlaying = true)
        assertFalse(rules.wasPlayingBeforeOnPause)

        helper.onStoryBlockFullScreenChanged(true)
        assertTrue(rules.isStoryBlockAndPIPOpened())
        assertFalse(rules.shouldResumeIfStoryBlock())
        helper.onStoryBlockFullScreenChanged(false)

        val pip = GlobalDiScope.provide<PipController>(createKey("", PipController::class.java), ParametersHolder())!!
        pip.setActivePlayer(PipPlayer("block", true))
        pip.updateIsInPipMode(true)
        assertFalse(rules.shouldAutoPlayIfInStoryCompactMode())
        pip.removeActivePlayer()
    }
}
