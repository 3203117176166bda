package com.zendevia.analyticsevents

import java.util.concurrent.CopyOnWriteArraySet

/**
 * Hands each reported event to every listener the host app has registered at that moment, on the
 * reporting thread. Bind [shared] so events from every player scope reach the same listeners.
 */
class HostAppAnalyticsReporter {

    private val listeners = CopyOnWriteArraySet<AnalyticsEventListener>()

    fun addListener(listener: AnalyticsEventListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: AnalyticsEventListener) {
        listeners.remove(listener)
    }

    fun report(event: AnalyticsEvent) {
        listeners.forEach { it.onAnalyticsEvent(event) }
    }

    companion object {
        @JvmStatic
        val shared: HostAppAnalyticsReporter = HostAppAnalyticsReporter()
    }
}
