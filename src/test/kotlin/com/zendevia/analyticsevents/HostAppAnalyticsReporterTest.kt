/*
 * Checks that HostAppAnalyticsReporter delivers each reported event only to the listeners
 * registered at the moment of the report. Removing one listener stops its deliveries but leaves
 * the other in place.
 */
package com.zendevia.analyticsevents

import com.zendevia.analyticsevents.player.VideoFinishedEvent
import org.junit.Assert.assertEquals
import org.junit.Test

class HostAppAnalyticsReporterTest {

    @Test
    fun deliversEachEventToTheListenersRegisteredAtThatMoment() {
        val reporter = HostAppAnalyticsReporter()
        val first = mutableListOf<AnalyticsEvent>()
        val second = mutableListOf<AnalyticsEvent>()
        val firstListener = AnalyticsEventListener { first += it }
        reporter.addListener(firstListener)
        reporter.addListener { second += it }

        val one = VideoFinishedEvent(VideoInfo("a"))
        reporter.report(one)
        // After removal only the second listener gets event two, so first holds one event and
        // second holds both.
        reporter.removeListener(firstListener)
        val two = VideoFinishedEvent(VideoInfo("b"))
        reporter.report(two)

        assertEquals(listOf(one), first)
        assertEquals(listOf(one, two), second)
    }
}
