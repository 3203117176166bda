package com.zendevia.player.pager.livestreamplayer.internal.sync

import java.util.concurrent.ConcurrentSkipListMap
import java.util.concurrent.atomic.AtomicInteger

/**
 * Thread-safe buffer for events pending release based on livestream progress.
 *
 * Events are stored by their timestamp and can be polled when the livestream
 * progress reaches or exceeds their timestamp.
 *
 * @param T the type of events this buffer holds
 */
internal class SyncEventBuffer<T : SyncableEvent> {

    data class BufferConfig(
        /**
         * Maximum number of events to buffer.
         * Set to 0 for unlimited (default).
         * When the limit is reached, the oldest events are evicted.
         */
        val maxSize: Int = 0,
        /**
         * Number of events to evict when [maxSize] is reached.
         * Defaults to 1 (single-event eviction).
         */
        val evictionBatchSize: Int = 1,
    )

    private val config: BufferConfig

    constructor() {
        this.config = BufferConfig()
    }

    constructor(config: BufferConfig) {
        this.config = config
    }

    /**
     * Sorted by timestamp, so firstEntry is the oldest and headMap yields the due range. Events
     * sharing a timestamp stay in one list in arrival order.
     */
    private val pendingEvents = ConcurrentSkipListMap<Long, MutableList<T>>()

    /**
     * Counts events, not timestamps; the map size alone would undercount lists holding several
     * events.
     */
    private val eventCount = AtomicInteger(0)

    private fun evictOldest(count: Int = config.evictionBatchSize) {
        var evicted = 0
        while (evicted < count) {
            // An empty buffer ends eviction early, so fewer than count events may go.
            val oldestEntry = pendingEvents.firstEntry() ?: return
            val events = oldestEntry.value
            if (events.isNotEmpty()) {
                events.removeAt(0)
                eventCount.decrementAndGet()
                evicted++
                if (events.isNotEmpty()) {
                    // Keep the entry while events remain at this timestamp.
                    continue
                }
            }
            // Drop timestamp entries that have no events left
            pendingEvents.remove(oldestEntry.key)
        }
    }

    /**
     * Add an event to the buffer. If maxSize is set and reached, the oldest events are evicted first.
     * @return always true
     */
    @Synchronized
    fun add(event: T): Boolean {
        // Eviction runs before the add. With maxSize 3 and evictionBatchSize 2, a fourth add
        // leaves two events.
        if (config.maxSize > 0 && eventCount.get() >= config.maxSize) {
            evictOldest()
        }

        val timestampMs = event.timestamp.elapsedTimeMs
        pendingEvents.getOrPut(timestampMs) { mutableListOf() }.add(event)
        eventCount.incrementAndGet()
        return true
    }

    /**
     * Poll and remove events that are due (timestamp <= currentProgress).
     * Returns events sorted by timestamp in ascending order.
     */
    @Synchronized
    fun pollDueEvents(currentProgressMs: Long): List<T> {
        val dueEvents = mutableListOf<T>()
        // Get all entries with key <= currentProgress
        val dueEntries = pendingEvents.headMap(currentProgressMs, true)

        // Collect all due events
        for ((_, eventList) in dueEntries) {
            eventList.forEach {
                dueEvents.add(it)
                eventCount.decrementAndGet()
            }
        }

        // Remove all due entries
        val keysToRemove = dueEntries.keys.toList()
        keysToRemove.forEach { pendingEvents.remove(it) }

        // Stable sort keeps arrival order within one timestamp.
        return dueEvents.sortedBy { it.timestamp.elapsedTimeMs }
    }

    /**
     * Removes matches only at this event's timestamp, whether or not it is due yet.
     */
    @Synchronized
    fun pollDueEvent(event: T, predicate: (T) -> Boolean) {
        val timestampMs = event.timestamp.elapsedTimeMs
        val eventList = pendingEvents[timestampMs] ?: return
        val sizeBefore = eventList.size
        eventList.removeAll(predicate)
        eventCount.addAndGet(eventList.size - sizeBefore)
        if (eventList.isEmpty()) {
            pendingEvents.remove(timestampMs)
        }
    }

    /**
     * Checks if a specific event is still waiting in the pending queue.
     * This uses a predicate to handle complex objects with identity-level equality.
     *
     * @param predicate A lambda that returns true if the buffered event matches your target.
     */
    @Synchronized
    fun isPendingQueue(event: T, predicate: (T) -> Boolean): Boolean {
        // Only the list at the event's own timestamp is searched.
        val timestampMs = event.timestamp.elapsedTimeMs
        val eventsAtTimestamp = pendingEvents[timestampMs] ?: return false
        // Uses the lambda to find the exact match in the list
        return eventsAtTimestamp.any(predicate)
    }

    /**
     * Clear all pending events.
     */
    @Synchronized
    fun clear() {
        pendingEvents.clear()
        eventCount.set(0)
    }

    /**
     * Get the number of pending events.
     */
    fun size(): Int = eventCount.get()
}
