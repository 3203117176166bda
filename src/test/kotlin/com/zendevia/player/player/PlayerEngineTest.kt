/*
 * Builds a Player through the REGULAR_EXO_PLAYER_QUALIFIER key of playerCoreScopedModule, with a
 * HostView as its parameter. State callbacks, observer events and errors are all recorded into one
 * log in the order they arrive. Each test prepares a file from the backend media folder, steps the
 * paused main looper in 20 ms slices until a log entry or condition appears, then asserts on order
 * or content. PassThroughDecoders is registered before the player is built and cleared after it is
 * released.
 */
package com.zendevia.player.player

import android.content.Context
import android.os.Looper
import com.google.android.exoplayer2.ui.PlayerView
import com.zendevia.common.feed.Video
import com.zendevia.common.playerCoreScopedModule
import com.zendevia.common.video.VideoSubtitle
import com.zendevia.di.common.DiParameter
import com.zendevia.di.common.createKey
import com.zendevia.di.functions.parametersOf
import com.zendevia.di.functions.scope
import com.zendevia.player.common.Playable
import com.zendevia.player.common.PlayerState
import com.zendevia.player.common.RepeatMode
import com.zendevia.player.lifecycle.PlayerEvent
import com.zendevia.player.lifecycle.PlayerEvent.OnProgress
import com.zendevia.player.listeners.StateListener
import com.zendevia.player.player.layout.FwPlayerView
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
import java.io.File
import java.time.Duration

/**
 * Plays the backend stand-in's video through a player from the engine's DI module; ExoPlayer
 * decodes it with Robolectric's codec shadows and the main looper's clock drives it.
 */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class PlayerEngineTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * Relative to the test run's working directory; the media files are read straight from disk.
     */
    private val media = File("stubs/src/main/resources/backend/media")
    /**
     * Written by all three listeners registered in setUp; tests search it, filter it or clear it.
     */
    private val log = mutableListOf<String>()
    private lateinit var player: Player

    /**
     * Forwards prepare, release and resetStartEvent to the player set after construction. With !!,
     * these throw if called before view.player is assigned.
     */
    private class HostView(context: Context) : FwPlayerView(context, null) {
        private val exoView = PlayerView(context).also { addView(it) }
        override fun getExoPlayerView() = exoView
        override fun prepare(playable: Playable, playWhenReady: Boolean) = player!!.prepare(playable, playWhenReady)
        override fun release() = player!!.release()
        override fun resetStartEvent() = player!!.resetStartEvent()
    }

    @Before
    fun setUp() {
        PassThroughDecoders.register()
        val view = HostView(context)
        val diScope = scope { module(playerCoreScopedModule) }
        // provideOrNull gives null when the key has no binding, and !! turns that into an
        // immediate failure in setUp.
        player = diScope.provideOrNull<Player>(
            createKey("REGULAR_EXO_PLAYER_QUALIFIER", Player::class.java),
            parametersOf(DiParameter(view)),
        )!!
        // The player was created with this view, and the view gets the player only now, so the two
        // end up referring to each other.
        view.player = player
        player.addPlayerStateListener(object : StateListener {
            override fun onPlayerEvent(state: PlayerState, playable: Playable, player: Player) {
                // Playing is logged with its flag, for example "Playing(true)". Any other state is
                // logged by its class's simple name.
                log += when (state) {
                    is PlayerState.Playing -> "Playing(${state.isPlaying})"
                    is PlayerState.Paused -> "Paused"
                    else -> state::class.simpleName!!
                }
            }
        })
        // Progress and buffering events are left out of the log. Progress is checked through its
        // own listeners where a test needs it.
        player.registerObserver { event ->
            if (event !is PlayerEvent.OnPlaybackProgressChanged && event !is PlayerEvent.OnBuffering) {
                log += event::class.simpleName!!
            }
        }
        player.addErrorListener { _, _ -> log += "error" }
    }

    @After
    fun tearDown() {
        player.release()
        PassThroughDecoders.clear()
    }

    private fun playable(file: String, subtitles: List<VideoSubtitle> = emptyList()) =
        Playable("v1", Video(id = "v1", playbackUrl = File(media, file).toURI().toString(), videoSubtitles = subtitles))

    /**
     * Each pass runs 20 ms of looper time and sleeps 15 ms of real time so the player's background
     * work can catch up. waited counts looper time, so the 20,000 ms default allows 1,000 passes.
     * On timeout, the message carries the log.
     */
    private fun runUntil(maxMs: Long = 20_000, done: () -> Boolean) {
        var waited = 0L
        while (!done() && waited < maxMs) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(15)
            waited += 20
        }
        assertTrue("timed out; log: $log", done())
    }

    @Test
    fun playsThroughPreparedPlayingQuartilesEnded() {
        val positions = mutableListOf<Long>()
        player.addProgressListener { positions += it.current }
        player.prepare(playable("sample.mp4"), true)
        runUntil { "Ended" in log }
        val milestones = listOf("OnFirstQuartile", "OnSecondQuartile", "OnThirdQuartile", "OnLast90PercentOfTheVideo")
        val expected = listOf("Prepared", "OnPrepared", "Playing(true)", "OnStarted") + milestones + listOf("OnEnded", "Ended")
        // Filtering keeps only the expected names, in log order. Other entries may appear, but
        // each expected one must show up exactly once and in this order.
        assertEquals(expected, log.filter { it in expected })
        assertEquals(positions.sorted(), positions)
        // 3,000 ms is the length the player reports for sample.mp4.
        assertEquals(3000L, player.currentProgress.max)
        assertTrue(positions.size > 5)
    }

    @Test
    fun seeksAndRepeats() {
        player.repeatMode = RepeatMode.ONE
        player.prepare(playable("sample.mp4"), true)
        runUntil { "OnStarted" in log }
        player.seekTo(2_000)
        // Waits for both the seek event and a position at or past 2,000 ms.
        runUntil { "OnSeek" in log && player.currentPosition >= 2_000 }
        runUntil { "OnRepeat" in log }
        log.clear()
        // Once the log is cleared, reaching the second quartile again means playback looped back
        // from the end.
        runUntil { "OnSecondQuartile" in log }
        assertTrue(player.isPlaying)
        assertTrue("Ended" !in log && "OnStarted" !in log)
        // After the repeat, the position is back under the 2,000 ms seek point.
        assertTrue(player.currentPosition < 2_000)
    }

    @Test
    fun muteStateReachesTheListener() {
        val states = mutableListOf<Boolean>()
        player.addOnMuteListener { states += it }
        player.prepare(playable("sample.mp4"), true)
        player.mute()
        player.mute()
        player.toggleMute()
        player.toggleMute()
        // The first mute reports true, and the second reports nothing because the state is
        // unchanged. The two toggles then report false and true.
        assertEquals(listOf(true, false, true), states)
        assertTrue(player.isMuted())
        runUntil { "OnStarted" in log }
        val muted = mutableListOf<PlayerEvent.OnPlaybackProgressChanged>()
        // Registered after OnStarted, so only progress events from the muted playback are
        // collected.
        player.registerObserver { if (it is PlayerEvent.OnPlaybackProgressChanged) muted += it }
        runUntil { muted.isNotEmpty() }
        assertTrue(muted.all { it.isMuted })
    }

    @Test
    fun missingFileGivesTheErrorState() {
        player.prepare(playable("missing.mp4"), true)
        runUntil { "error" in log }
        // An error must be reported, and Prepared must never be logged.
        assertTrue("OnError" in log && "Prepared" !in log && !player.isPlaying)
    }

    @Test
    fun subtitleCuesReachTheListener() {
        val cues = mutableListOf<String>()
        player.addOnSubtitleChangedListener { cues += it }
        val subtitles = listOf(VideoSubtitle("en-US", File(media, "intro.en-US.vtt").toURI().toString()))
        player.prepare(playable("sample.mp4", subtitles), true)
        // Only languages listed in the playable's subtitles can be chosen, so en-US returns true
        // and fr-FR returns false.
        assertTrue(player.changeSubtitleLanguage("en-US"))
        assertTrue(!player.changeSubtitleLanguage("fr-FR"))
        player.changeSubtitleVisibility(true)
        runUntil { "Welcome to the demo channel." in cues }
        player.changeSubtitleVisibility(false)
        // Hiding the subtitles sends an empty string as the listener's latest value.
        assertEquals("", cues.last())
    }
}
