/*
 * Plays a real sample video through the common video view under Robolectric and checks the order
 * of its playback events. Before each test, setUp starts the local backend and registers
 * pass-through decoders. It then builds a scope from the player core module and takes a player by
 * qualifier, passing the view as a DI parameter. It also routes the view's event, end and error
 * callbacks into three lists. Tests prepare a playable, then runUntil drives the paused main
 * looper until the lists or the view's state reach the wanted point. Afterwards tearDown releases
 * the view, clears the decoders and stops the server, in that order.
 */
package com.zendevia.player.common.videoPlayer

import android.os.Looper
import com.zendevia.common.ResizeMode
import com.zendevia.common.feed.Video
import com.zendevia.common.playerCoreScopedModule
import com.zendevia.di.functions.parametersOf
import com.zendevia.di.functions.scope
import com.zendevia.di.common.DiParameter
import com.zendevia.di.common.createKey
import com.zendevia.di.scope.ScopeComponent
import com.zendevia.player.common.Playable
import com.zendevia.player.player.PassThroughDecoders
import com.zendevia.player.player.Player
import com.zendevia.standin.backend.BackendServer
import com.zendevia.uikit.toPlayable
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.LooperMode
import java.time.Duration

/**
 * The common video view over a player from the engine's DI module, playing the backend stand-in's
 * sample video (decoded by Robolectric's codec shadows, timed by the paused main looper).
 */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class VideoPlayerViewTest {
    /**
     * The AppCompat theme is set on the application context before any view is created from it in
     * setUp.
     */
    private val context = RuntimeEnvironment.getApplication().apply {
        setTheme(androidx.appcompat.R.style.Theme_AppCompat)
    }
    private lateinit var server: BackendServer
    private lateinit var view: VideoPlayerView
    /**
     * Simple class name of each event passed to onVastEvent, in arrival order, so tests can
     * compare sequences.
     */
    private val events = mutableListOf<String>()
    private val ended = mutableListOf<Playable>()
    private val errors = mutableListOf<Throwable>()

    @Before
    fun setUp() {
        server = BackendServer.startLocal()
        PassThroughDecoders.register()
        // An anonymous ScopeComponent whose scope holds only playerCoreScopedModule; bindDi is
        // called before anything is provided from that scope.
        val page = object : ScopeComponent { override val scope = scope { module(playerCoreScopedModule) } }
        page.bindDi()
        view = VideoPlayerView(context)
        // The player is resolved under the named qualifier with the view as its parameter; the !!
        // makes a missing binding fail setUp at once.
        val player = page.scope.provideOrNull<Player>(
            createKey("REGULAR_EXO_PLAYER_QUALIFIER", Player::class.java),
            parametersOf(DiParameter(view)),
        )!!
        view.init(page.scope.scopeId, player, ResizeMode.FIT, onVastEvent = { event ->
            events += event::class.simpleName!!
        })
        view.setOnPlaybackEndedListener { ended += it }
        view.addErrorListener { _, error -> errors += error }
    }

    @After
    fun tearDown() {
        view.release()
        PassThroughDecoders.clear()
        server.stop()
    }

    /**
     * Each round advances the paused looper by 20 ms of virtual time, then sleeps 15 ms of real
     * time so background threads can progress. waited counts virtual milliseconds, so the default
     * 20_000 allows at most 1000 rounds. The final assertion checks done() once more and prints
     * the events seen so far if it still fails.
     */
    private fun runUntil(maxMs: Long = 20_000, done: () -> Boolean) {
        var waited = 0L
        while (!done() && waited < maxMs) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(15)
            waited += 20
        }
        assertTrue("timed out; events: $events", done())
    }

    @Test
    fun playsTheSampleVideoFromPreparedToEnded() {
        val video = Video(id = "v1", playbackUrl = "${server.baseUrl}/media/sample.mp4", duration = 3.0)
        view.prepare(video.toPlayable(), false)
        // With false passed to prepare, the view is expected to be prepared but idle until play is
        // called.
        runUntil { "OnPrepared" in events }
        assertTrue(!view.isPlaying())
        view.play()
        // Waiting for progress above zero as well as isPlaying makes sure playback time has
        // actually advanced before waiting for the end.
        runUntil { view.isPlaying() && view.currentProgress.current > 0 }
        runUntil { ended.isNotEmpty() }

        // Filtering to the expected names lets other event types interleave; only the relative
        // order of these seven names is checked.
        val milestones = listOf("OnFirstQuartile", "OnSecondQuartile", "OnThirdQuartile", "OnLast90PercentOfTheVideo")
        val expected = listOf("OnPrepared", "OnStarted") + milestones + "OnEnded"
        assertEquals(expected, events.filter { it in expected })
        assertEquals(listOf("v1"), ended.map { it.id })
        // The Video is declared with duration 3.0 seconds, and the progress max is expected in
        // milliseconds, so 3.0 becomes 3000.
        assertEquals(3000L, view.currentProgress.max)
        assertTrue(!view.isPlaying() && errors.isEmpty())
    }

    @Test
    fun aVideoWithoutAnAddressGivesTheErrorState() {
        // Without a playbackUrl, the only event expected is OnError; the end listener must never
        // fire.
        view.prepare(Video(id = "v2").toPlayable(), true)
        runUntil { errors.isNotEmpty() }
        assertEquals(listOf("OnError"), events)
        assertTrue(!view.isPlaying() && ended.isEmpty())
    }
}
