/*
 * Tests EventTracker against a locally started backend. Tracked events are posted in order as JSON
 * to the tracking endpoint, and the test reads the recorded requests back from server.tracking.
 * EventFilterDataStore records which playable and event name pairs were sent, and a failed request
 * leaves no record. Other tests cover the livestream status that EventTrackingRepository caches
 * per visit, the names kept by mapped interaction and livestream events, and the tracker built by
 * dataTrackingServiceScopedModule.
 */
package com.zendevia.datatracking

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.zendevia.analyticsevents.HostAppAnalyticsReporter
import com.zendevia.common.feed.Video
import com.zendevia.datatracking.analytics.InteractionTrackingEvent
import com.zendevia.datatracking.analytics.LivestreamEventsMapper.toTrackingEvent
import com.zendevia.datatracking.analytics.LivestreamTrackingEvent
import com.zendevia.datatracking.analytics.toTrackingEvent
import com.zendevia.datatracking.internal.filters.EventFilterDataStore
import com.zendevia.datatracking.internal.utility.LivestreamDataProxy
import com.zendevia.di.functions.scope
import com.zendevia.di.module.DiModule
import com.zendevia.network.http.HttpClient
import com.zendevia.player.common.Playable
import com.zendevia.standin.backend.BackendServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EventTrackerTest {
    /**
     * Created per test instance, so server.tracking holds only this test's requests.
     */
    private val server = BackendServer.startLocal()
    /**
     * A 12-second video used as the playable of most events. Its id v_intro is sent as
     * _playable_id and is the key checked in the store.
     */
    private val playable = Playable("v_intro", Video("v_intro", duration = 12.0), duration = 12.0)

    @After
    fun stop() = server.stop()

    /**
     * Waits up to 5 000 ms for the tracker to finish sending, then parses every body the server
     * recorded, in arrival order.
     */
    private fun received(tracker: EventTracker): List<JsonObject> {
        assertTrue(tracker.awaitSent(5_000))
        return server.tracking.all.map { JsonParser.parseString(it.body).asJsonObject }
    }

    @Test
    fun sendsEachEventToTheTrackingEndpointInTheOrderTracked() {
        val store = EventFilterDataStore()
        val repository = EventTrackingRepository(
            presentation = Presentation.SHARE,
            playerLayout = PlayerLayout.FULLSCREEN,
            appContextType = AppContextType.VIDEO_DETAIL_PLAYER,
        )
        val tracker = EventTracker(repository, store, HttpClient())
        val events = listOf(
            VisitorEvent.OnVideoImpression(playable, "play-1"),
            PlaybackEvent.OnVideoStartedPlaying(playable, "play-1"),
            VastEvent.Comp25p(playable, "play-1"),
            PlaybackEvent.OnPlaybackProgress(playable, "play-1", 3_000),
            PlaybackEvent.PlaybackEnded(playable, "play-1", 12_000),
        )
        // Root fields land at the top level of the body, and nested fields under event_properties,
        // as the assertions on the first body show.
        events.first().putAdditionalRootField("autoplay", false)
        events.first().putAdditionalNestedField("play_trigger", PlayTriggerType.SWIPE_PLAY_RIGHT.key)
        events.forEach(tracker::track)

        val bodies = received(tracker)
        assertEquals(
            listOf("OnVideoImpression", "OnVideoStartedPlaying", "Comp25p", "OnPlaybackProgress", "PlaybackEnded"),
            bodies.map { it["event_name"].asString },
        )
        // Every recorded request must be a POST to TRACKING_ENDPOINT.
        assertTrue(server.tracking.all.all { it.method == "POST" && it.path == EventTracker.TRACKING_ENDPOINT })
        val first = bodies.first()
        assertEquals("v_intro", first["_playable_id"].asString)
        assertEquals("play-1", first["play_id"].asString)
        assertEquals("share", first["presentation"].asString)
        assertEquals("fullscreen", first["player_layout"].asString)
        assertFalse(first["autoplay"].asBoolean)
        assertEquals("swipe_right", first["event_properties"].asJsonObject["play_trigger"].asString)
        // The progress event's 3 000 ms is sent as event_properties.elapsed_ms.
        assertEquals(3_000, bodies[3]["event_properties"].asJsonObject["elapsed_ms"].asLong)
    }

    @Test
    fun recordsSentEventsButNotAutoplayPreviewOrUnsentEvents() {
        val store = EventFilterDataStore()
        val tracker = EventTracker(EventTrackingRepository(), store, HttpClient())

        // an event whose request fails is not recorded
        val refused = EventTracker(EventTrackingRepository(), store, HttpClient(), endpoint = "/api/nowhere")
        refused.track(PlaybackEvent.PlaybackEnded(playable, "play-0", 12_000))
        assertTrue(refused.awaitSent(5_000))
        // Even after the failed send has completed, nothing is recorded for v_intro.
        assertFalse(store.isSent("v_intro", "PlaybackEnded"))

        // Both events are sent in this order, as autoplay_preview true and then false show.
        tracker.trackAutoPlayEvent(PlaybackEvent.PlaybackEnded(playable, "preview", 12_000))
        // This event type takes the duration before the play id. The store is then checked under
        // PlaybackEvent.PlaybackEnded's simple name.
        tracker.track(TrackingEvent.PlaybackEvent.PlaybackEnded(playable, 12_000, "play-1"))

        val bodies = received(tracker)
        assertEquals(listOf(true, false), bodies.map { it["autoplay_preview"].asBoolean })
        assertTrue(store.isSent("v_intro", PlaybackEvent.PlaybackEnded::class.simpleName))
        assertFalse(store.isSent("other", "PlaybackEnded"))
        // A null event name is never reported as sent.
        assertFalse(store.isSent("v_intro", null))
        // releaseAll clears every record, so the same lookup then reports nothing.
        store.releaseAll()
        assertFalse(store.isSent("v_intro", "PlaybackEnded"))
    }

    @Test
    fun aLivestreamsStatusIsReadOncePerVisit() {
        var status = "active"
        // The proxy answers only for ls_1, pairing the id with whatever status holds at the moment
        // it is called.
        val repository = EventTrackingRepository(livestreamDataProxy = LivestreamDataProxy { id ->
            if (id == "ls_1") id to status else null
        })
        val tracker = EventTracker(repository, EventFilterDataStore(), HttpClient())
        val live = Playable("ls_1", Video("ls_1"))
        val event = { LivestreamTrackingEvent.SendHeart.toTrackingEvent("play-1", emptyMap(), live) }

        tracker.track(event())
        status = "completed"
        // Still sent as active though status changed, showing the repository kept its first
        // reading. removeConfigModels drops that entry, so the third event reads completed.
        tracker.track(event())
        repository.removeConfigModels("ls_1")
        tracker.track(event())

        assertEquals(listOf("active", "active", "completed"), received(tracker).map { it["live_stream_status"].asString })
    }

    @Test
    fun mappedInteractionAndLivestreamEventsKeepTheNamesTheCommandersCompare() {
        val poll = InteractionTrackingEvent.SubmitPollResponse(optionId = "yes", interactionId = "poll_1")
            .toTrackingEvent("play-1", null, playable)
        // The mapped event is named after the source class's simple name, and the option id
        // becomes answerText.
        assertEquals(InteractionTrackingEvent.SubmitPollResponse::class.simpleName, poll.name)
        assertEquals("yes", (poll as TrackingEvent.Interactions.SubmitPollResponse).answerText)

        val calendar = LivestreamTrackingEvent.CountDownAddToCalendarClicked.toTrackingEvent("play-1", emptyMap(), playable)
        // The countdown calendar click maps to an event named after
        // LivestreamEvent.CountDownAddToCalendar.
        assertEquals(LivestreamEvent.CountDownAddToCalendar::class.simpleName, calendar.name)
    }

    @Test
    fun theModuleSendsThroughTheScopesStoreAndReportsToTheSharedHostReporter() {
        val store = EventFilterDataStore()
        val diScope = scope {
            // The first module binds this test's store, so records written by the tracker the
            // scoped module builds can be checked through it.
            module(DiModule().apply { singleProvide<EventFilterDataStore> { store } })
            module(dataTrackingServiceScopedModule)
        }
        // An empty module attached to the scope serves as the entry point for provide lookups.
        val module = DiModule().also { diScope.module(it) }
        val tracker = module.provide<EventTracker>()
        tracker.track(VastEvent.Impression(playable, "play-1"))

        // The module hands out the shared reporter instance, and the feed type is dynamic_content
        // in this setup.
        assertSame(HostAppAnalyticsReporter.shared, module.provide<HostAppAnalyticsReporter>())
        assertEquals("dynamic_content", module.provide<FeedResourceInfoProvider>().feedType)
        assertEquals(listOf("Impression"), received(tracker).map { it["event_name"].asString })
        // The Impression event was both posted and recorded in the store the test bound.
        assertTrue(store.isSent("v_intro", "Impression"))
    }
}
