/*
 * Runs as a Robolectric test that acts as a host app opening the full-screen player. It starts the
 * local backend and listens to host analytics. Then it either binds its own scope with channel
 * view options and starts PlayerActivity by intent, or asks the playlist launcher to start it. In
 * both cases the started intent is taken from the shadow application and the activity is built
 * from it. The looper is advanced in steps, and the pager is found once it exists so page changes
 * are logged. Finally the server's tracking requests, a screenshot and the log are written before
 * teardown.
 */
package com.zendevia.player.example

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import androidx.viewpager2.widget.ViewPager2
import com.zendevia.analyticsevents.HostAppAnalyticsReporter
import com.zendevia.common.SdkStateHolder
import com.zendevia.common.feed.FeedResource
import com.zendevia.di.functions.scope
import com.zendevia.di.scope.ScopeComponent
import com.zendevia.player.common.PlayerLaunchMode
import com.zendevia.player.pager.PlayerActivity
import com.zendevia.player.pager.PlaylistGroupPlayerLauncher
import com.zendevia.player.pager.R
import com.zendevia.player.player.PassThroughDecoders
import com.zendevia.standin.backend.BackendServer
import com.zendevia.viewoptions.BaseOption
import com.zendevia.viewoptions.ViewOptions
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration
import java.util.UUID

/**
 * The host app's part, started by `bash scripts/start.sh [playlist|channel] [index] [seconds]`
 * with Robolectric as the host: starts the backend stand-in, opens the full-screen player on the
 * data file's playlist (through PlaylistGroupPlayerLauncher) or channel, goes to the given item,
 * lets it play, and writes a screenshot and a log of what the player did into target/start/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PlayerHostExample {

    /**
     * Filled through note by the analytics, page-change and tracking callbacks during one run.
     */
    private val log = mutableListOf<String>()

    @Test
    fun run() {
        // Any value other than channel takes the playlist path.
        val feed = System.getProperty("start.feed", "playlist")
        val index = System.getProperty("start.index", "0").toInt()
        val seconds = System.getProperty("start.seconds", "8").toLong()
        val out = File("target/start").apply { mkdirs() }

        val server = BackendServer.startLocal()
        PassThroughDecoders.register()
        SdkStateHolder.isSdkInitialized = true
        // Registered before the player is opened, so events from its start are logged too.
        HostAppAnalyticsReporter.shared.addListener { event -> note("host analytics: $event") }
        val context: Application = RuntimeEnvironment.getApplication()

        when (feed) {
            "channel" -> {
                // A host's channel widget binds its own scope with the view options and opens the player on it.
                val viewOptions = ViewOptions.Builder()
                    .baseOption(BaseOption.Builder().feedResource(FeedResource.Channel(CHANNEL_ID)).build())
                    .build()
                // This scope provides only the ViewOptions; its scopeId is passed in the intent
                // below.
                val host = object : ScopeComponent {
                    override val scope = scope { module { singleProvide(ViewOptions::class.java, "") { viewOptions } } }
                }
                // Bound before startActivity, because the intent carries this scope's id.
                host.bindDi()
                context.startActivity(
                    PlayerActivity.getIntent(
                        context, host.scope.scopeId, UUID.randomUUID().toString(),
                        PlayerActivity.EntryPoint.DEEP_LINK, index, PlayerLaunchMode.DEFAULT, false
                    )
                )
            }
            else -> PlaylistGroupPlayerLauncher().launch(
                context, ViewOptions.Builder().build(), CHANNEL_ID, PLAYLIST_ID, PlayerLaunchMode.DEFAULT
            )
        }
        // Robolectric records started intents instead of launching them, so the intent is read
        // back here whichever branch ran.
        val intent = shadowOf(context).nextStartedActivity
        note("opened ${intent.component?.className} on the $feed feed")
        // setup drives the activity through create, start and resume.
        val controller = Robolectric.buildActivity(PlayerActivity::class.java, intent).setup()
        val activity = controller.get()

        var pager: ViewPager2? = null
        // With the defaults, 8 seconds at 20 ms gives 400 steps.
        val steps = seconds * 1000 / STEP_MS
        for (step in 0 until steps) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS))
            Thread.sleep(STEP_MS / 2)
            // The pager may not exist yet right after setup, so it is looked up at each step until
            // found; after that the callback is registered and the jump made once.
            if (pager == null) {
                pager = activity.findViewById<ViewPager2>(R.id.pager)?.also { found ->
                    found.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                        override fun onPageSelected(position: Int) = note("page shown: $position")
                    })
                    // The channel path already passes index in the intent, so only the playlist
                    // path jumps; false switches without a smooth scroll.
                    if (feed != "channel" && index > 0) found.setCurrentItem(index, false)
                }
            }
        }
        // Read after the loop, so requests sent during the whole playback are included.
        server.tracking.all.forEach { note("tracking sent: ${it.method} ${it.path} ${it.body}") }

        val root = activity.window.decorView
        File(out, "screen.png").outputStream().use { screenshot(root).compress(Bitmap.CompressFormat.PNG, 100, it) }
        File(out, "log.txt").writeText(log.joinToString("\n", postfix = "\n"))
        // The activity is paused, stopped and destroyed before the decoders are cleared and the
        // server stops.
        controller.pause().stop().destroy()
        PassThroughDecoders.clear()
        server.stop()
    }

    /**
     * Each line goes both into the log file's list and to standard output.
     */
    private fun note(line: String) {
        log += line
        println(line)
    }

    /**
     * Width and height are clamped to at least 1, because createBitmap rejects a zero size before
     * the view is laid out.
     */
    private fun screenshot(view: View): Bitmap =
        Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
            .also { view.draw(Canvas(it)) }

    private companion object {
        const val CHANNEL_ID = "demo_channel"
        const val PLAYLIST_ID = "demo_playlist"
        /**
         * Length of one looper step in milliseconds; the real sleep per step is half of it.
         */
        const val STEP_MS = 20L
    }
}
