package com.zendevia.datatracking.internal.filters

import java.util.concurrent.ConcurrentHashMap

/**
 * Which events were sent, per content id: [com.zendevia.datatracking.EventTracker] records every
 * event it sends, by the id of its playable and the event's simple class name. Repeat-play
 * detection asks [isSent] (a playable whose "PlaybackEnded" was sent is being replayed).
 */
class EventFilterDataStore {

    private val sentEvents = ConcurrentHashMap<String, MutableSet<String>>()

    fun isSent(id: String, eventName: String?): Boolean =
        eventName != null && sentEvents[id]?.contains(eventName) == true

    internal fun markSent(id: String, eventName: String) {
        sentEvents.getOrPut(id) { ConcurrentHashMap.newKeySet() }.add(eventName)
    }

    /** Forgets every recorded event (the player closed). */
    fun releaseAll() {
        sentEvents.clear()
    }
}
