/*
 * Each test builds Play contexts over one shared PlayerIdRepository and one shared
 * EventFilterDataStore. It feeds tracking events in through GeneralEventHandler,
 * PlayerEventHandler or Play itself, then reads back, in arrival order, the event names the local
 * server received. Play.trackCommonEvent is the single gate: it stamps the play trigger on the
 * event, then hands it to the tracker only if the state manager allows the video and the play is
 * not a repeat. The shared store is what carries "already ended" from one Play to the next, and
 * releaseAll empties it. Events count only for the element marked visible in the ids repository.
 */
package com.zendevia.player.common.tracking

import com.google.gson.JsonParser
import com.zendevia.common.feed.FeedElement
import com.zendevia.common.feed.Video
import com.zendevia.datatracking.EventTracker
import com.zendevia.datatracking.EventTrackingRepository
import com.zendevia.datatracking.PlayTriggerType
import com.zendevia.datatracking.PlaybackEvent
import com.zendevia.datatracking.VisitorEvent
import com.zendevia.datatracking.analytics.GeneralTrackingEvent
import com.zendevia.datatracking.internal.filters.EventFilterDataStore
import com.zendevia.feed.fullscreen.FullscreenStateHolder
import com.zendevia.network.http.HttpClient
import com.zendevia.player.common.Playable
import com.zendevia.player.common.Progress
import com.zendevia.player.common.autoplay.AutoPlayStatusObservable
import com.zendevia.player.common.storyblock.StoryBlockObservable
import com.zendevia.player.lifecycle.PlayerEvent
import com.zendevia.standin.backend.BackendServer
import kotlinx.coroutines.flow.MutableStateFlow
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The first-commit event handlers and repeat-play state, driving the real [EventTracker] against
 * the backend stand-in. [Play] stands in for a tracking commander the way TrackingCommander routes
 * events: nothing is sent for a play of a playable whose end was already sent.
 */
@RunWith(RobolectricTestRunner::class)
class TrackingHandlersTest {
    /**
     * A new server per test instance, stopped after each test, so the recorded tracking requests
     * start empty.
     */
    private val server = BackendServer.startLocal()
    /**
     * The same store backs the tracker and every Play's state manager; that sharing is how a new
     * Play learns the video already ended.
     */
    private val store = EventFilterDataStore()
    /**
     * The real tracker sends over HttpClient to the local server; awaitSent waits for its queue to
     * drain.
     */
    private val tracker = EventTracker(EventTrackingRepository(), store, HttpClient())
    /**
     * The 12 s duration matches the Play's playable and the 12 000 values used in progress().
     */
    private val video = Video("v_intro", duration = 12.0)
    /**
     * Auto-play is off; the trigger type then starts as CLICK_PLAY, as the swipe test checks.
     */
    private val ids = PlayerIdRepository(FWWidgetType.STORYBLOCK, autoPlayStatus(autoPlay = false))

    @After
    fun stop() = server.stop()

    /**
     * An inner class, so it reaches the test's ids, store and tracker.
     */
    private inner class Play(override val feedElement: FeedElement) : VastCommanderContext {
        // Each Play has its own state manager, but over the shared ids and store.
        private val state = PlaybackStateManager(feedElement.id, ids, store)
        override val playable = Playable(feedElement.id, feedElement, duration = 12.0)
        // Read from ids on every call, so a change of the visible element shows up in later
        // events.
        override val playId: String get() = ids.playId
        override val videoId: String get() = feedElement.id
        override val livestreamId: String? = null
        // Evaluated on every read; it turns true once the playable's end has been tracked.
        override val isRepeatPlay: Boolean get() = state.isRepeatPlay(playable.id)
        override fun getVideoForCta(): Video? = feedElement as? Video
        // Both the old and the new VAST paths go through trackCommonEvent, so the same gate
        // applies to each.
        override fun trackOldVastEvent(event: VisitorEvent) = trackCommonEvent(event)
        override fun trackNewVastEvent(event: VisitorEvent) = trackCommonEvent(event)
        override fun trackCommonEvent(event: VisitorEvent) {
            // Stamped before the gate; the server receives it under event_properties, as the swipe
            // test reads it.
            event.putAdditionalNestedField("play_trigger", ids.playTriggerType.key)
            // Both conditions must hold; if either fails the event is never handed to the tracker
            // and never reaches the server.
            if (state.shouldTrackEvent(videoId) && !isRepeatPlay) tracker.track(event)
        }
    }

    /**
     * The position in ms, with the fixed 12 000 values in the other two fields.
     */
    private fun progress(ms: Long) = Progress(ms, 12_000, 12_000)

    /**
     * One full viewing in order. Each handler call sends two names, such as "OnPlaybackQuartile"
     * and "Comp25p", while direct Play calls send one. The 90 % handler call sends none, so a
     * viewing yields 11 names.
     */
    private fun watch(play: Play) {
        val general = GeneralEventHandler()
        val player = PlayerEventHandler()
        general.handle(GeneralTrackingEvent.IMPRESSION, play)
        play.trackOldVastEvent(PlaybackEvent.OnVideoStartedPlaying(play.playable, play.playId))
        player.handle(PlayerEvent.OnProgress.OnFirstQuartile(play.playable, progress(3_000)), play)
        play.trackCommonEvent(PlaybackEvent.OnPlaybackProgress(play.playable, play.playId, 5_000))
        player.handle(PlayerEvent.OnProgress.OnSecondQuartile(play.playable, progress(6_000)), play)
        player.handle(PlayerEvent.OnProgress.OnThirdQuartile(play.playable, progress(9_000)), play)
        player.handle(PlayerEvent.OnProgress.OnLast90PercentOfTheVideo(play.playable, progress(10_800)), play)
        // Sent last; once it is tracked, later plays of this video count as repeats.
        play.trackOldVastEvent(PlaybackEvent.PlaybackEnded(play.playable, play.playId, 12_000))
    }

    /**
     * Waits up to 5 s for sending to finish, then takes "event_name" from every body the server
     * recorded, in arrival order.
     */
    private fun sentNames(): List<String> {
        assertTrue(tracker.awaitSent(5_000))
        return server.tracking.all.map { JsonParser.parseString(it.body).asJsonObject["event_name"].asString }
    }

    @Test
    fun watchingAVideoSendsImpressionStartQuartilesProgressAndEndInOrder() {
        // Without this the element would not be visible and nothing would be sent, as the last
        // test shows.
        ids.changeVisibleElementId("v_intro")
        watch(Play(video))
        assertEquals(
            listOf(
                "OnVideoImpression", "Impression", "OnVideoStartedPlaying",
                "OnPlaybackQuartile", "Comp25p", "OnPlaybackProgress",
                "OnPlaybackQuartile", "Comp50p", "OnPlaybackQuartile", "Comp75p",
                // The 90 % point is reported to the host app only, never to the tracking endpoint.
                "PlaybackEnded",
            ),
            sentNames(),
        )
    }

    @Test
    fun pauseResumeMuteAndFullScreenClicksAreTracked() {
        ids.changeVisibleElementId("v_intro")
        val play = Play(video)
        listOf(
            GeneralTrackingEvent.VideoPaused, GeneralTrackingEvent.VideoResumed,
            GeneralTrackingEvent.VideoMute(true), GeneralTrackingEvent.VideoEnterFullScreen,
            GeneralTrackingEvent.VideoGoneFullScreen,
        ).forEach { GeneralEventHandler().handle(it, play) }
        // Five general events, each sending a pair of names, gives ten in order.
        assertEquals(
            listOf(
                "OnVideoPaused", "Pause", "OnVideoResumed", "Resume", "OnVideoMute", "VideoMute",
                "OnVideoEnterFullScreen", "FullScreen", "OnVideoGoneFullScreen", "ExitFullScreen",
            ),
            sentNames(),
        )
    }

    @Test
    fun aReplayedVideoIsNotTrackedAsANewFirstPlay() {
        ids.changeVisibleElementId("v_intro")
        val play = Play(video)
        assertFalse(play.isRepeatPlay)
        watch(play)
        // The count after one full viewing (11 names).
        val firstPass = sentNames().size
        // The same Play now reads as a repeat, because its end was tracked.
        assertTrue(play.isRepeatPlay)

        // A new Play of the same video sends nothing, so the total stays at the first pass.
        watch(Play(video))
        assertEquals(firstPass, sentNames().size)

        // Emptying the store forgets the tracked end, and the next Play is a first play again.
        store.releaseAll()
        assertFalse(Play(video).isRepeatPlay)
    }

    @Test
    fun aSwipeMarksTheNextPlayAsSwipeTriggeredWithANewPlayId() {
        assertEquals(PlayTriggerType.CLICK_PLAY, ids.playTriggerType)
        ids.changeVisibleElementId("v_intro")
        val firstPlayId = ids.playId
        // The trigger is set before the visible element changes; the change itself gives a new
        // play id.
        ids.updatePlayTriggerType(PlayTriggerType.SWIPE_PLAY_LEFT)
        ids.changeVisibleElementId("v_city")
        val next = Play(Video("v_city"))
        GeneralEventHandler().handle(GeneralTrackingEvent.IMPRESSION, next)

        assertTrue(tracker.awaitSent(5_000))
        // The first recorded body is the first event of the v_city impression.
        val body = JsonParser.parseString(server.tracking.all.first().body).asJsonObject
        assertEquals("swipe_left", body["event_properties"].asJsonObject["play_trigger"].asString)
        // The body carries the play id current after the change, not the one used for v_intro.
        assertEquals(ids.playId, body["play_id"].asString)
        assertTrue(firstPlayId != ids.playId)
    }

    @Test
    fun eventsOfAnElementThatIsNotVisibleAreNotSent() {
        // The visible element is v_city while the Play is for v_intro, so the gate drops the
        // impression.
        ids.changeVisibleElementId("v_city")
        GeneralEventHandler().handle(GeneralTrackingEvent.IMPRESSION, Play(video))
        // awaitSent must still report success with nothing queued, and the server then holds no
        // bodies.
        assertEquals(emptyList<String>(), sentNames())
    }

    companion object {
        /**
         * A fixed auto-play status for the ids repository, with auto-play set by the caller.
         */
        private fun autoPlayStatus(autoPlay: Boolean) = AutoPlayStatusObservable(
            embedInstanceId = "embed",
            isAutoPlay = autoPlay,
            fullscreenStateHolder = FullscreenStateHolder(),
            storyBlockObservable = object : StoryBlockObservable {
                // Reports a story block that is not full screen, not played by the user, with no
                // manual appearance break and not in PiP.
                override fun isStoryBlock() = true
                override fun isStoryBlockFullScreenStateFlow() = MutableStateFlow(false)
                override fun isPlayedByUser() = false
                override fun isManuallyHandleAppearanceBreak() = false
                override fun isInPiPMode() = false
            },
        )
    }
}
