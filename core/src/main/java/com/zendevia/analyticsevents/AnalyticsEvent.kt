package com.zendevia.analyticsevents

/**
 * An event the player reports to the host app through [HostAppAnalyticsReporter].
 */
interface AnalyticsEvent

/**
 * Receives the analytics events the player reports.
 */
fun interface AnalyticsEventListener {
    fun onAnalyticsEvent(event: AnalyticsEvent)
}
