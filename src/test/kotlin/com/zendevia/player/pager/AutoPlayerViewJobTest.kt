/*
 * Embeds AutoPlayerView and DeckAutoPlayerView in a plain FragmentActivity, as a host app would,
 * and checks autoplay behaviour. Each test starts the backend, registers pass-through decoders and
 * marks the SDK as initialised. autoplayHost then installs the global module and binds an activity
 * scope on the demo playlist. Videos come from that scope's FeedRepository, and each view gets its
 * own player from its PlayerOrchestrator. The views are placed in the content view and prepared,
 * and runLooperUntil advances time until playback conditions hold. Release, decoder clearing and
 * server stop come last in each test body.
 */
package com.zendevia.player.pager

import android.widget.LinearLayout
import androidx.fragment.app.FragmentActivity
import com.google.gson.JsonParser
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
import com.zendevia.player.player.PassThroughDecoders
import com.zendevia.player.player.Player
import com.zendevia.standin.backend.BackendServer
import com.zendevia.uikit.toPlayable
import com.zendevia.viewoptions.BaseOption
import com.zendevia.viewoptions.ViewOptions
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The autoplay views a host embeds in its own layout, on the data file's first video. */
@RunWith(RobolectricTestRunner::class)
class AutoPlayerViewJobTest {

    /** The player's global module and an activity scope on the demo playlist, as a host embedding the views sets them up. */
    private fun autoplayHost(activity: FragmentActivity): ScopeComponent {
        // The global module is installed before the activity scope is built, and the component is
        // bound before it is returned, so callers can inject from it immediately.
        installPlayerGlobalModule(activity)
        val viewOptions = ViewOptions.Builder()
            .baseOption(BaseOption.Builder().feedResource(FeedResource.Playlist("demo_channel", "demo_playlist")).build())
            .build()
        return object : ScopeComponent {
            override val scope = deepLinkPlayerActivityScope(activity, "autoplay", viewOptions)
        }.apply { bindDi() }
    }

    @Test
    fun embeddedAutoplayViewsPlayMutedAndLoopAndTheDeckViewShowsSubtitles() {
        val server = BackendServer.startLocal()
        PassThroughDecoders.register()
        // Set before any scope or view is built in this test.
        SdkStateHolder.isSdkInitialized = true
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val host = autoplayHost(activity)
        // The language the viewer chose earlier in the full-screen player.
        GlobalDiScope.provide<SubtitleHelper>(createKey("", SubtitleHelper::class.java), ParametersHolder())!!
            .setSelectedLanguage("en-US")
        // runBlocking waits for the first feed page; the cast fails the test if the result is
        // anything other than Success.
        val video = (runBlocking { host.inject<FeedRepository>().getFeedElements() } as FeedResult.Success).newElements.first()
        assertEquals("v_intro", video.id)

        val auto = AutoPlayerView(activity)
        val deck = DeckAutoPlayerView(activity)
        val players = mutableListOf<Player>()
        // Each view gets its own player for the same video id; init is called through a type check
        // for each view class.
        listOf(auto, deck).forEach { view ->
            val player = host.inject<PlayerOrchestrator>().getNewAutoPlayPlayer(video.id, view).also { players += it }
            if (view is AutoPlayerView) view.init(host.scope.scopeId, player, ResizeMode.FIT)
            if (view is DeckAutoPlayerView) view.init(host.scope.scopeId, player, ResizeMode.FIT)
        }
        val cues = mutableListOf<String>()
        deck.addOnSubtitleChangedListener { cues += it }
        // Both views are attached to the activity's layout before either is prepared.
        activity.setContentView(LinearLayout(activity).apply { addView(auto); addView(deck) })
        auto.prepare(video.toPlayable(), true)
        deck.prepare(video.toPlayable(), true)

        assertTrue(runLooperUntil { auto.isPlaying() && deck.isPlaying() })
        // Players created for autoplay are expected to be muted.
        assertTrue(players.all { it.isMuted() })
        // The 3 s video plays through and starts again by itself.
        assertTrue(runLooperUntil { players.all { it.currentPosition > 2_000 } })
        assertTrue(runLooperUntil { players.all { it.currentPosition in 1..1_000 } && auto.isPlaying() && deck.isPlaying() })
        // At least one non-blank cue must have reached the deck's listener during playback.
        assertTrue(cues.any { it.isNotBlank() })

        auto.release()
        deck.release()
        PassThroughDecoders.clear()
        server.stop()
    }

    @Test
    fun anAutoplayViewPreparedWithTheNextVideoAfterALoopTracksThatVideo() {
        val server = BackendServer.startLocal()
        PassThroughDecoders.register()
        SdkStateHolder.isSdkInitialized = true
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val host = autoplayHost(activity)
        // Destructuring requires at least two elements in the first feed page.
        val (first, next) = (runBlocking { host.inject<FeedRepository>().getFeedElements() } as FeedResult.Success).newElements
        val auto = AutoPlayerView(activity)
        auto.init(host.scope.scopeId, host.inject<PlayerOrchestrator>().getNewAutoPlayPlayer(first.id, auto), ResizeMode.FIT)
        activity.setContentView(auto)
        // Same filtering as in the pager tests: event names from tracked bodies whose _playable_id
        // equals id.
        fun tracked(id: String) = server.tracking.all.map { JsonParser.parseString(it.body).asJsonObject }
            .filter { it["_playable_id"]?.asString == id }.map { it["event_name"].asString }

        auto.prepare(first.toPlayable(), true)
        assertTrue(runLooperUntil { "PlaybackEnded" in tracked(first.id) })
        // The same view and player are reused for the next video once the first has ended; that
        // video must then be tracked under its own id.
        auto.prepare(next.toPlayable(), true)
        assertTrue(runLooperUntil { tracked(next.id).containsAll(listOf("OnVideoStartedPlaying", "OnPlaybackProgress")) })

        auto.release()
        PassThroughDecoders.clear()
        server.stop()
    }
}
