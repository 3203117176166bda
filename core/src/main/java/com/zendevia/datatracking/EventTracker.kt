package com.zendevia.datatracking

import com.google.gson.GsonBuilder
import com.zendevia.common.FWLogger
import com.zendevia.datatracking.internal.filters.EventFilterDataStore
import com.zendevia.network.http.HttpClient
import com.zendevia.network.http.HttpRequest
import com.zendevia.network.http.RequestState
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * Sends tracking events to the backend's tracking endpoint, one request per event, in the order
 * they were tracked (one sending thread). Each event's body is taken when it is tracked, so
 * fields added afterwards are not sent.
 *
 * An event of [track] is recorded in the [EventFilterDataStore] (by its playable's id and its
 * simple name) once its request was sent; repeat-play detection reads it. [trackAutoPlayEvent] is
 * for the events of muted autoplay previews, which loop: they are sent but not recorded, so a
 * preview never makes the player's own play of that video count as a repeat.
 */
class EventTracker internal constructor(
    private val eventTrackingRepository: EventTrackingRepository,
    private val eventFilterDataStore: EventFilterDataStore,
    private val httpClient: HttpClient,
    private val endpoint: String = TRACKING_ENDPOINT,
    private val clock: () -> Long = System::currentTimeMillis,
) {

    private val sender: ExecutorService = Executors.newSingleThreadExecutor { runnable ->
        Thread(runnable, "EventTracker").apply { isDaemon = true }
    }

    fun track(event: TrackingEvent) {
        send(event.name, bodyOf(event, isAutoPlayPreview = false), event.playable?.id)
    }

    fun trackAutoPlayEvent(event: VisitorEvent) {
        send(event.name, bodyOf(event, isAutoPlayPreview = true))
    }

    /** Waits until every event tracked so far was sent (or failed); false on timeout. */
    internal fun awaitSent(timeoutMillis: Long): Boolean {
        val done = sender.submit { }
        return runCatching { done.get(timeoutMillis, TimeUnit.MILLISECONDS) }.isSuccess
    }

    private fun bodyOf(event: TrackingEvent, isAutoPlayPreview: Boolean): String {
        val playableId = event.playable?.id
        val body = LinkedHashMap<String, Any?>()
        body["event_name"] = event.name
        body["event_type"] = event.type
        body["_playable_id"] = playableId
        body["play_id"] = event.playId
        body["autoplay_preview"] = isAutoPlayPreview
        body["timestamp"] = clock()
        body.putAll(eventTrackingRepository.configModel(playableId))
        body.putAll(event.additionalRootFields())
        body["event_properties"] = LinkedHashMap<String, Any?>().apply {
            putAll(event.properties())
            putAll(event.additionalNestedFields())
        }
        return gson.toJson(body)
    }

    private fun send(name: String, body: String, recordedId: String? = null) {
        sender.execute {
            val request = HttpRequest.Builder(endpoint)
                .method(HttpRequest.Method.POST)
                .body(body)
                .useCache(false)
                .build()
            when (val result = runCatching { httpClient.executeBlocking(request) }.getOrElse { RequestState.Error(RequestState.Error.NO_RESPONSE, it) }) {
                is RequestState.Success -> {
                    recordedId?.let { eventFilterDataStore.markSent(it, name) }
                    log("Tracking: sent $name ${body.take(LOGGED_BODY_LENGTH)}")
                }
                is RequestState.Error -> log("Tracking: failed to send $name (${result.code}): ${result.e.message}")
            }
        }
    }

    private fun log(message: String) {
        runCatching { FWLogger.i(message, TAG) }
    }

    companion object {
        /** Relative to the API base address (see [com.zendevia.network.http.ApiBaseUrl]). */
        const val TRACKING_ENDPOINT = "/api/tracking/events"
        private const val TAG = "EventTracker"
        private const val LOGGED_BODY_LENGTH = 400
        private val gson = GsonBuilder().serializeNulls().create()
    }
}
