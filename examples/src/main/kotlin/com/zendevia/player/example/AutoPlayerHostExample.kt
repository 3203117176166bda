/*
 * Runs as a Robolectric test that embeds two autoplay views in one layout and records what they
 * do. It starts the local backend and marks the SDK initialized. It then binds a scope whose view
 * options name a playlist, loads that feed and picks one element by index. Each view gets its own
 * autoplay player for that element from the scope's orchestrator. The main looper is advanced in
 * fixed steps while progress is logged; then the window is drawn to a PNG, the log is written, and
 * the views, decoders and server are released.
 */
package com.zendevia.player.example

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.widget.LinearLayout
import androidx.fragment.app.FragmentActivity
import com.zendevia.common.ResizeMode
import com.zendevia.common.SdkStateHolder
import com.zendevia.common.feed.FeedResource
import com.zendevia.di.GlobalDiScope
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.scope.ScopeComponent
import com.zendevia.di.scope.inject
import com.zendevia.feed.FeedRepository
import com.zendevia.feed.FeedResult
import com.zendevia.player.common.PlayerOrchestrator
import com.zendevia.player.common.installPlayerGlobalModule
import com.zendevia.player.common.videoPlayer.AutoPlayerView
import com.zendevia.player.common.videoPlayer.DeckAutoPlayerView
import com.zendevia.player.common.widget.subtitle.SubtitleHelper
import com.zendevia.player.pager.deepLinkPlayerActivityScope
import com.zendevia.player.player.PassThroughDecoders
import com.zendevia.standin.backend.BackendServer
import com.zendevia.uikit.toPlayable
import com.zendevia.viewoptions.BaseOption
import com.zendevia.viewoptions.ViewOptions
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * A host layout with the two autoplay views, started by `bash scripts/start.sh autoplay [index]
 * [seconds]`: both play the data file's playlist item muted and in a loop, the deck view gives
 * subtitle cues; writes target/start/screen.png and target/start/log.txt.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AutoPlayerHostExample {

    @Test
    fun run() {
        // start.index picks an element of newElements: an index past its end throws, and a
        // non-numeric value fails in toInt.
        val index = System.getProperty("start.index", "0").toInt()
        val seconds = System.getProperty("start.seconds", "8").toLong()
        val log = mutableListOf<String>()
        val server = BackendServer.startLocal()
        PassThroughDecoders.register()
        // Set directly, as no initialization call runs in this test.
        SdkStateHolder.isSdkInitialized = true
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        installPlayerGlobalModule(activity)
        // The subtitle language the viewer chose earlier in the full-screen player.
        GlobalDiScope.provide<SubtitleHelper>(createKey("", SubtitleHelper::class.java), ParametersHolder())!!
            .setSelectedLanguage("en-US")

        // The host's scope: the player's services on the data file's playlist.
        val viewOptions = ViewOptions.Builder()
            .baseOption(BaseOption.Builder().feedResource(FeedResource.Playlist("demo_channel", "demo_playlist")).build())
            .build()
        val host = object : ScopeComponent {
            // bindDi must run before any inject on host; the scopeId of this scope is also handed
            // to each view's init below.
            override val scope = deepLinkPlayerActivityScope(activity, "autoplay", viewOptions)
        }.apply { bindDi() }
        // runBlocking waits for the suspending load. The cast throws ClassCastException for any
        // result other than FeedResult.Success, which ends the run.
        val item = (runBlocking { host.inject<FeedRepository>().getFeedElements() } as FeedResult.Success).newElements[index]
        val orchestrator = host.inject<PlayerOrchestrator>()

        val auto = AutoPlayerView(activity)
        // Each view gets a separate player for the same item id, with the view itself passed to
        // the orchestrator.
        auto.init(host.scope.scopeId, orchestrator.getNewAutoPlayPlayer(item.id, auto), ResizeMode.FIT)
        val deck = DeckAutoPlayerView(activity)
        deck.init(host.scope.scopeId, orchestrator.getNewAutoPlayPlayer(item.id, deck), ResizeMode.FIT)
        // Blank cues are skipped, so only cues with text reach the log.
        deck.addOnSubtitleChangedListener { if (it.isNotBlank()) log += "deck subtitle: $it" }
        // Both views are put into the window before either prepare call below.
        activity.setContentView(LinearLayout(activity).apply { addView(auto); addView(deck) })
        auto.prepare(item.toPlayable(), true)
        deck.prepare(item.toPlayable(), true)

        // Runs seconds * 1000 / STEP_MS steps; the default 8 seconds at 20 ms gives 400 steps of
        // looper time.
        repeat((seconds * 1000 / STEP_MS).toInt()) { step ->
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS))
            // idleFor only moves the main looper's clock, so this real half-step sleep gives work
            // on other threads wall-clock time to progress.
            Thread.sleep(STEP_MS / 2)
            // Logs on every 25th step starting at step 0, which is every 500 ms of looper time
            // with STEP_MS at 20.
            if (step % 25 == 0) log += "auto ${auto.getCurrentProgress().current} ms playing=${auto.isPlaying()}, " +
                "deck ${deck.getCurrentProgress().current} ms playing=${deck.isPlaying()}"
        }
        val out = File("target/start").apply { mkdirs() }
        val root = activity.window.decorView
        // coerceAtLeast(1) keeps createBitmap from throwing when the decor view has a zero width
        // or height.
        val screen = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(screen))
        File(out, "screen.png").outputStream().use { screen.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The first line names the embedded item's id; the collected lines follow, one per line.
        File(out, "log.txt").writeText(log.joinToString("\n", prefix = "embedded ${item.id}\n", postfix = "\n"))
        // Teardown undoes setup in reverse: views first, then the decoders, then the server.
        auto.release()
        deck.release()
        PassThroughDecoders.clear()
        server.stop()
    }

    private companion object {
        /**
         * Length of one looper step in milliseconds. It also sets the real sleep per step and the
         * logging interval.
         */
        const val STEP_MS = 20L
    }
}
