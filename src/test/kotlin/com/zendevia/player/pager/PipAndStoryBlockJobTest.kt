/*
 * Covers picture-in-picture on a page opened by PlayerStart, and the story-block entry of
 * PlayerActivity, which these tests open themselves. For a story block, a host-side DI scope gets
 * a compact-state provider and is bound, and PlayerActivity is launched with that scope's id. The
 * looper then runs in real time until the video page appears. The local server, the decoders and
 * the host-event listener are set up on the first open, and the After method tears them down with
 * every activity opened, so one test may open several activities. The last test checks the
 * auto-play rules directly on a view model, with no activity at all.
 */
package com.zendevia.player.pager

import android.content.pm.PackageManager
import android.content.res.Configuration
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import com.zendevia.analyticsevents.HostAppAnalyticsReporter
import com.zendevia.analyticsevents.player.VideoAnalyticsEvent
import com.zendevia.common.SdkStateHolder
import com.zendevia.common.feed.FeedResource
import com.zendevia.di.GlobalDiScope
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.scope.DiScope
import com.zendevia.di.scope.ScopeComponent
import com.zendevia.di.scope.inject
import com.zendevia.player.common.PlayerLaunchMode
import com.zendevia.player.common.PlayerSharedViewModel
import com.zendevia.player.common.R as CommonR
import com.zendevia.player.common.installPlayerGlobalModule
import com.zendevia.player.common.internal.pip.PipController
import com.zendevia.player.common.internal.storyblock.StoryBlockHelper
import com.zendevia.player.common.pip.PipCommander
import com.zendevia.player.common.pip.model.PipPlayer
import com.zendevia.player.common.storyblock.StoryBlockCompactStateProvider
import com.zendevia.player.common.storyblock.StoryBlockObservable
import com.zendevia.player.common.videoPlayer.AutoPlayVideoViewModel
import com.zendevia.player.pager.videoplayer.R as VideoR
import com.zendevia.player.pager.videoplayer.VideoPlayerFragmentV2
import com.zendevia.player.player.PassThroughDecoders
import com.zendevia.standin.backend.BackendServer
import com.zendevia.viewoptions.BaseOption
import com.zendevia.viewoptions.ViewOptions
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Picture-in-picture, the story block mode and the embedded autoplay views. */
@RunWith(RobolectricTestRunner::class)
class PipAndStoryBlockJobTest {

    /**
     * True once any tracking request the local server received carries a PlaybackEnded event for
     * videoId. The JSON is matched as raw text, so key spacing must be exactly as written here.
     */
    private fun ended(start: PlayerStart, videoId: String) = start.server.tracking.all.any {
        it.body.contains("\"event_name\":\"PlaybackEnded\"") && it.body.contains("\"_video_id\":\"$videoId\"")
    }

    @Test
    fun thePipButtonEntersPipOverlaysHideAndReturnPlaybackGoesOnAndPipCloses() {
        // The picture-in-picture system feature is declared on the shadow package manager before
        // the player starts.
        shadowOf(RuntimeEnvironment.getApplication().packageManager)
            .setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, true)
        PlayerStart().use { start ->
            assertTrue(start.runUntil { start.page is VideoPlayerFragmentV2 && start.page!!.view != null })
            val root = start.page!!.requireView()
            val container = root.findViewById<ConstraintLayout>(VideoR.id.pip_aware_container)!!
            val titleBar = root.findViewById<View>(VideoR.id.title_bar)!!
            assertTrue(start.runUntil { titleBar.visibility == View.VISIBLE })

            // On this page the corner close button enters picture-in-picture rather than closing
            // the player.
            root.findViewById<View>(CommonR.id.img_close)!!.performClick()
            assertTrue(start.runUntil { start.activity.isInPictureInPictureMode })
            // The activity is paused and told of the mode change by hand. After that the title bar
            // must hide and the first video must still reach PlaybackEnded, so playback goes on in
            // picture-in-picture.
            start.controller.pause()
            start.activity.onPictureInPictureModeChanged(true, Configuration())
            assertTrue(start.runUntil { titleBar.visibility != View.VISIBLE })
            assertTrue(start.runUntil { ended(start, "v_intro") })

            // Leaving picture-in-picture and resuming must bring the title bar back over a
            // container that is still shown.
            start.activity.onPictureInPictureModeChanged(false, Configuration())
            start.controller.resume()
            assertTrue(start.runUntil { titleBar.visibility == View.VISIBLE })
            assertTrue(container.isShown)

            // Back in picture-in-picture, closing it through the globally provided PipCommander
            // must finish the activity.
            start.activity.onPictureInPictureModeChanged(true, Configuration())
            GlobalDiScope.provide<PipCommander>(createKey("", PipCommander::class.java), ParametersHolder())!!.closePip()
            assertTrue(start.runUntil { start.activity.isFinishing })
        }
    }

    /**
     * Created by the first open call and stopped in close; null while no story-block test has
     * opened the player.
     */
    private var server: BackendServer? = null
    /**
     * Filled by the host analytics listener that the first open call adds.
     */
    private val hostEvents = mutableListOf<Any>()
    /**
     * Every activity opened here, each torn down in close.
     */
    private val opened = mutableListOf<ActivityController<PlayerActivity>>()

    /**
     * The host's story block: a scope with the player's services on the data file's playlist, a
     * story block that is compact when [compact] (bound as a child of [parent] when given).
     */
    private fun storyBlock(compact: Boolean, parent: ScopeComponent? = null) = object : ScopeComponent {
        // A child block gets an empty scope and depends on being bound under its parent. A
        // top-level block builds the deep-link player scope on a throwaway FragmentActivity and
        // marks it as a story-block scope.
        override val scope: DiScope = if (parent != null) com.zendevia.di.functions.scope { } else {
            val viewOptions = ViewOptions.Builder()
                .baseOption(BaseOption.Builder().feedResource(FeedResource.Playlist("demo_channel", "demo_playlist")).build())
                .build()
            deepLinkPlayerActivityScope(Robolectric.buildActivity(FragmentActivity::class.java).setup().get(), "block", viewOptions)
                .apply { module { singleProvide<Boolean>("IS_STORY_BLOCK_SCOPE_QUALIFIER") { true } } }
        }
    }.apply {
        // The compact state goes into this block's own scope, so a child block built with compact
        // false differs from its parent in that binding.
        scope.module { singleProvide { StoryBlockCompactStateProvider(compact) } }
        // Binding with the parent's scope id nests this scope under it; with no parent the id is
        // null.
        bindDi(parent?.scope?.scopeId)
    }

    /** Opens the player the way a story block asks for it: the story-block entry of PlayerActivity. */
    private fun open(block: ScopeComponent): ActivityController<PlayerActivity> {
        // Shared setup runs only on the first open in a test; later opens reuse the same server
        // and listener.
        if (server == null) {
            server = BackendServer.startLocal()
            PassThroughDecoders.register()
            SdkStateHolder.isSdkInitialized = true
            HostAppAnalyticsReporter.shared.addListener { hostEvents += it }
        }
        val context = RuntimeEnvironment.getApplication()
        // The intent names the block's scope id, the story-block entry point and item 0. The
        // activity built from it is set up and recorded for teardown.
        val intent = PlayerActivity.getIntent(
            context, block.scope.scopeId, "block", PlayerActivity.EntryPoint.STORY_BLOCK, 0, PlayerLaunchMode.DEFAULT, false
        )
        return Robolectric.buildActivity(PlayerActivity::class.java, intent).setup().also { opened += it }
    }

    private fun PlayerActivity.videoPage(): VideoPlayerFragmentV2 {
        // The page sits one level down, in the child managers of the activity's fragments.
        // runLooperUntil is used because no PlayerStart drives the looper here.
        assertTrue(runLooperUntil { supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }.any { it is VideoPlayerFragmentV2 && it.view != null } })
        return supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }.first { it is VideoPlayerFragmentV2 } as VideoPlayerFragmentV2
    }


    @After
    fun close() {
        // Every opened activity goes through pause, stop and destroy before the decoders are
        // cleared and the server is stopped.
        opened.forEach { it.pause().stop().destroy() }
        server?.run { PassThroughDecoders.clear(); stop() }
    }

    @Test
    fun aStoryBlockOpensCompactAutoPlaysPausesOutOfTheViewportAndGoesFullScreen() {
        val activity = open(storyBlock(compact = true)).get()
        val page = activity.videoPage()
        assertTrue(runLooperUntil { page.player.isPlaying }) // no tap: auto-play is on

        // Leaving and then entering the viewport are sent as UI events to the shared view model,
        // and the player must pause and then play again.
        activity.inject<PlayerSharedViewModel>().onEvent(PlayerSharedViewModel.UiEvent.OnLeftViewPort)
        assertTrue(runLooperUntil { !page.player.isPlaying })
        activity.inject<PlayerSharedViewModel>().onEvent(PlayerSharedViewModel.UiEvent.OnEnterViewPort)
        assertTrue(runLooperUntil { page.player.isPlaying })

        // Compact: the corner button is the full-screen button, not close.
        page.requireView().findViewById<View>(CommonR.id.img_close)!!.performClick()
        // The click must send a full-screen analytics event to the host, mark the block as played
        // by the user, and leave the activity open.
        assertTrue(runLooperUntil { hostEvents.any { it is VideoAnalyticsEvent.OnClickToFullScreen } })
        assertTrue(activity.inject<StoryBlockObservable>().isPlayedByUser())
        assertFalse(activity.isFinishing)
    }

    @Test
    fun theFullScreenPlayerResumesAtThePositionTheStoryBlockHad() {
        val block = storyBlock(compact = true)
        val compact = open(block)
        val blockPage = compact.get().videoPage()
        // The block plays at least 1.5 s before it is paused, so a full-screen player that started
        // again from zero would fail the check below.
        assertTrue(runLooperUntil { blockPage.player.currentPosition >= 1_500 })
        compact.pause()
        val position = blockPage.player.currentPosition

        // The full-screen player opens on a child of the first block. It must start no more than
        // 200 ms before the block's paused position: for a block paused at 1,600 ms, 1,400 ms or
        // later passes.
        val fullScreen = open(storyBlock(compact = false, parent = block)).get().videoPage()
        assertTrue(runLooperUntil { fullScreen.player.isPlaying })
        assertTrue("full screen at ${fullScreen.player.currentPosition}, block at $position", fullScreen.player.currentPosition >= position - 200)
    }

    /** The rules the story block's pages follow, on the program's own story block helper. */
    @Test
    fun aCompactStoryBlockAutoPlaysPausesOutOfViewAndStopsAutoPlayInFullScreenOrPip() {
        // Installs the global player module before the helper, the rules and the PiP controller
        // are used.
        installPlayerGlobalModule(RuntimeEnvironment.getApplication())
        val helper = StoryBlockHelper(true, "block")
        // An anonymous subclass builds the view model on the helper with a compact story-block
        // state.
        val rules = object : AutoPlayVideoViewModel(helper, StoryBlockCompactStateProvider(true), true, false) {}
        assertTrue(rules.shouldAutoPlayIfInStoryCompactMode())
        assertTrue(rules.shouldResumeIfStoryBlock())

        // A page that stops being visible while it plays must not record that it was playing
        // before the pause.
        rules.calculatePlayingState(isCurrentFragmentVisible = false, isPlaying = true)
        assertFalse(rules.wasPlayingBeforeOnPause)

        // While the block is full screen, the rules count it as open in full screen or PiP and
        // refuse to resume. Full screen is then turned off again, so the PiP check below starts
        // from the compact state.
        helper.onStoryBlockFullScreenChanged(true)
        assertTrue(rules.isStoryBlockAndPIPOpened())
        assertFalse(rules.shouldResumeIfStoryBlock())
        helper.onStoryBlockFullScreenChanged(false)

        // Making this block the active PiP player in PiP mode stops compact auto-play. The active
        // player is removed afterwards because the controller is global and outlives the test.
        val pip = GlobalDiScope.provide<PipController>(createKey("", PipController::class.java), ParametersHolder())!!
        pip.setActivePlayer(PipPlayer("block", true))
        pip.updateIsInPipMode(true)
        assertFalse(rules.shouldAutoPlayIfInStoryCompactMode())
        pip.removeActivePlayer()
    }
}
