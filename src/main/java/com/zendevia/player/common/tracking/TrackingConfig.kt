/*
 * Groups the event tracker, host-app analytics reporter, event filter store and analytics mapper
 * into one value that the factory hands to each TrackingCommander.
 */
package com.zendevia.player.common.tracking

import com.zendevia.analyticsevents.HostAppAnalyticsReporter
import com.zendevia.datatracking.EventTracker
import com.zendevia.datatracking.internal.filters.EventFilterDataStore
import com.zendevia.player.common.analytics.AnalyticsEventsMapper

internal data class TrackingConfig(
    val eventTracker: EventTracker,
    val hostAppAnalyticsReporter: HostAppAnalyticsReporter,
    val eventFilterDataStore: EventFilterDataStore,
    val analyticsEventsMapper: AnalyticsEventsMapper,
)
