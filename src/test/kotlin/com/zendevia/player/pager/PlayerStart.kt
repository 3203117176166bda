package com.zendevia.player.pager

import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.zendevia.analyticsevents.HostAppAnalyticsReporter
import com.zendevia.common.SdkStateHolder
import com.zendevia.di.GlobalDiScope
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.player.common.PlayerLaunchMode
import com.zendevia.player.common.widget.subtitle.SubtitleHelper
import com.zendevia.player.player.PassThroughDecoders
import com.zendevia.standin.backend.BackendServer
import com.zendevia.viewoptions.ViewOptions
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import java.io.Closeable
import java.time.Duration

/**
 * Test helper: opens the player as a host app does (PlaylistGroupPlayerLauncher, the backend
 * stand-in's data file), and runs the main looper while the player plays.
 */
class PlayerStart(
    viewOptions: ViewOptions = ViewOptions.Builder().build(),
    playlistId: String = "demo_playlist",
) : Closeable {
    val server: BackendServer = BackendServer.startLocal()
    val hostEvents = mutableListOf<Any>()

    init {
        // Frames wait for the clock instead of moving it: with Robolectric's default each vsync
        // advances the clock, and a page's running animations moved it seconds in one idle.
        ShadowChoreographer.setPaused(true)
        // The subtitle choice is app-wide and outlives a test: each start begins with subtitles off.
        GlobalDiScope.provide<SubtitleHelper>(createKey("", SubtitleHelper::class.java), ParametersHolder())?.turnOffSubtitle()
        PassThroughDecoders.register()
        SdkStateHolder.isSdkInitialized = true
        HostAppAnalyticsReporter.shared.addListener { hostEvents += it }
        val context = RuntimeEnvironment.getApplication()
        PlaylistGroupPlayerLauncher().launch(context, viewOptions, "demo_channel", playlistId, PlayerLaunchMode.DEFAULT)
    }

    val controller = Robolectric.buildActivity(
        PlayerActivity::class.java,
        shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
    ).setup()

    val activity: PlayerActivity get() = controller.get()

    val pager: ViewPager2? get() = activity.findViewById(R.id.pager)

    init {
        runUntil { pager != null } // the pager host is added once the activity's view model says so
    }

    /** The fragment of the page the pager shows (FragmentStateAdapter tags pages "f" + item id). */
    val page: Fragment?
        get() {
            val pager = pager ?: return null
            val id = pager.adapter?.takeIf { it.itemCount > pager.currentItem }?.getItemId(pager.currentItem) ?: return null
            return activity.supportFragmentManager.fragments.asSequence()
                .flatMap { sequenceOf(it) + it.childFragmentManager.fragments }
                .firstOrNull { it.tag == "f$id" }
        }

    /** Runs the looper in real time for [ms], as the player's threads need it. */
    fun run(ms: Long) {
        repeat((ms / STEP_MS).toInt()) { step() }
    }

    /** Runs the looper until [condition] holds or [timeoutMs] pass; returns whether it held. */
    fun runUntil(timeoutMs: Long = 15_000, condition: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            if (condition()) return true
            step()
        }
        return condition()
    }

    private fun step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS))
        Thread.sleep(STEP_MS / 2)
    }

    override fun close() {
        controller.pause().stop().destroy()
        PassThroughDecoders.clear()
        server.stop()
    }

    private companion object {
        const val STEP_MS = 20L
    }
}
