/*
 * Sends video analytics through reporters built on the shared host reporter and counts what a test
 * listener receives. VideoAnalystsReporter passes each once-per-video event once for each video
 * until clear() is called, and passes click events every time. VideoFinishedReporter delivers a
 * finished event only after 100 ms without another report for the same video; different videos are
 * timed separately. The listener is added when the test instance is built and removed after each
 * test, so each test sees only its own events.
 */
package com.zendevia.player.common.analytics

import android.os.Looper
import com.zendevia.analyticsevents.AnalyticsEvent
import com.zendevia.analyticsevents.AnalyticsEventListener
import com.zendevia.analyticsevents.HostAppAnalyticsReporter
import com.zendevia.analyticsevents.VideoInfo
import com.zendevia.analyticsevents.player.VideoAnalyticsEvent
import com.zendevia.analyticsevents.player.VideoFinishedEvent
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The host app's analytics: events reach the listeners registered on the shared reporter, each
 * once-per-video event once per video, and a finished video once per burst of reports.
 */
@RunWith(RobolectricTestRunner::class)
class HostAnalyticsReportersTest {
    /**
     * Gets a new list per test instance, while the reporter it is filled from is shared.
     */
    private val received = mutableListOf<AnalyticsEvent>()
    private val listener = AnalyticsEventListener { received += it }
    private val hostReporter = HostAppAnalyticsReporter.shared.also { it.addListener(listener) }

    @After
    fun removeListener() = hostReporter.removeListener(listener)

    private val a = VideoInfo("v_a")
    private val b = VideoInfo("v_b")

    @Test
    fun startQuartilesAndEndReachTheHostOncePerVideo() {
        val reporter = VideoAnalystsReporter(hostReporter)
        // One full viewing of a 12 s video: impression, start, the three quartiles at 3, 6 and 9
        // s, the 90 % point at 10.8 s, and the end at 12 s, so seven events.
        val watch = { info: VideoInfo ->
            listOf(
                VideoAnalyticsEvent.OnImpression(info),
                VideoAnalyticsEvent.OnStarted(info, 0.0),
                VideoAnalyticsEvent.OnFirstQuartile(info, 3.0),
                VideoAnalyticsEvent.OnSecondQuartile(info, 6.0),
                VideoAnalyticsEvent.OnThirdQuartile(info, 9.0),
                VideoAnalyticsEvent.OnLast90PercentOfTheVideo(info, 10.8),
                VideoAnalyticsEvent.OnEnded(info, 12.0),
            ).forEach(reporter::report)
        }

        watch(a)
        watch(a)
        // Two viewings of the same video deliver 7 events, not 14; the repeated pass is dropped
        // entirely.
        assertEquals(7, received.size)
        assertEquals(
            listOf("OnImpression", "OnStarted", "OnFirstQuartile", "OnSecondQuartile", "OnThirdQuartile",
                "OnLast90PercentOfTheVideo", "OnEnded"),
            received.map { it::class.simpleName },
        )

        watch(b)
        // Video b is tracked separately, so its seven events all pass: 7 + 7 = 14.
        assertEquals(14, received.size)

        // clear() forgets which videos were seen, so a's seven events pass again: 14 + 7 = 21.
        reporter.clear()
        watch(a)
        assertEquals(21, received.size)
    }

    @Test
    fun clicksAreReportedEveryTime() {
        val reporter = VideoAnalystsReporter(hostReporter)
        repeat(2) {
            reporter.report(VideoAnalyticsEvent.OnClickMute(a))
            reporter.report(VideoAnalyticsEvent.OnClickToPause(a, 1.5))
            reporter.report(VideoAnalyticsEvent.OnClickToResume(a, 2.0))
            reporter.report(VideoAnalyticsEvent.OnClickToFullScreen(a))
        }
        // Clicks are never deduplicated: 4 kinds sent twice gives 8.
        assertEquals(8, received.size)
    }

    @Test
    fun aFinishedVideoIsReportedOnceAfterA100MillisecondQuietPeriod() {
        val reporter = VideoFinishedReporter(hostReporter)
        val mainLooper = shadowOf(Looper.getMainLooper())

        // Timeline: a report at 0 ms, another at 50 ms, nothing by 149 ms, and one event at 150
        // ms. The wait is 100 ms from the latest report, so the second report restarted it.
        reporter.report(VideoFinishedEvent(a))
        mainLooper.idleFor(Duration.ofMillis(50))
        reporter.report(VideoFinishedEvent(a))
        mainLooper.idleFor(Duration.ofMillis(99))
        assertEquals(emptyList<AnalyticsEvent>(), received)

        mainLooper.idleFor(Duration.ofMillis(1))
        assertEquals(listOf<AnalyticsEvent>(VideoFinishedEvent(a)), received)

        // No second copy arrives later, so the earlier report was dropped and not just delayed.
        mainLooper.idleFor(Duration.ofMillis(500))
        assertEquals(1, received.size)
    }

    @Test
    fun finishedReportsOfDifferentVideosDoNotCancelEachOther() {
        val reporter = VideoFinishedReporter(hostReporter)
        reporter.report(VideoFinishedEvent(a))
        reporter.report(VideoFinishedEvent(b))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        // Two reports in the same instant for different videos both arrive after 100 ms, in the
        // order they were reported.
        assertEquals(listOf<AnalyticsEvent>(VideoFinishedEvent(a), VideoFinishedEvent(b)), received)
    }
}
