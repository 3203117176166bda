/*
 * Measures watch time for a livestream and reports two one-shot engagement events through a
 * callback, at 3000 ms and 10000 ms of elapsed time. startTracking launches one polling coroutine,
 * and that loop checks the elapsed time about once a second. stopTracking cancels that loop, and
 * release cancels the whole scope. The two atomic flags are shared by the check methods, so each
 * event fires at most once per run; the flags are reset whenever a run starts.
 */
package com.zendevia.player.pager.livestreamplayer.internal.eventtracking

import com.zendevia.common.feed.Streamable
import com.zendevia.common.util.TimeHelper
import com.zendevia.datatracking.analytics.GeneralTrackingEvent
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Implementation of [LivestreamProgressTracker] that tracks livestream progress
 * and emits engagement events after 3 and 10 seconds of watching.
 *
 * @property timeHelper TimeHelper for getting current time.
 * @property dispatcher CoroutineDispatcher to run the tracking loop on.
 */
internal class LivestreamProgressTrackerImpl(
    private val timeHelper: TimeHelper,
    private val dispatcher: CoroutineDispatcher = Dispatchers.Default,
) : LivestreamProgressTracker {

    /**
     * After release cancels this scope, the check in startTracking returns early, so tracking
     * cannot be restarted on this instance.
     */
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + dispatcher)
    private var trackingJob: Job? = null
    /**
     * compareAndSet tests and marks the flag in one atomic step, so the callback for an event
     * cannot run twice in a run.
     */
    private val isEngagedV1Sent: AtomicBoolean = AtomicBoolean(false)
    private val isEngagedV2Sent: AtomicBoolean = AtomicBoolean(false)

    companion object {
        private const val INTERVAL_MILLIS: Long = 1_000L
    }

    private fun checkAndSendEngagedV1(
        timeWatched: Long,
        callback: (GeneralTrackingEvent) -> Unit,
    ) {
        if (timeWatched >= 3000L && isEngagedV1Sent.compareAndSet(false, true)) {
            callback(GeneralTrackingEvent.EngagedV1)
        }
    }

    private fun checkAndSendEngagedV2(
        timeWatched: Long,
        callback: (GeneralTrackingEvent) -> Unit,
    ) {
        if (timeWatched >= 10000L && isEngagedV2Sent.compareAndSet(false, true)) {
            callback(GeneralTrackingEvent.EngagedV2)
        }
    }

    private fun resetFlags() {
        isEngagedV1Sent.set(false)
        isEngagedV2Sent.set(false)
    }

    override fun startTracking(
        streamable: Streamable,
        engagedViewEventCallback: (GeneralTrackingEvent) -> Unit,
    ) {
        // While a loop is still active, repeated start calls are ignored, and their callbacks are
        // dropped.
        if (!scope.isActive || trackingJob?.isActive == true) return

        trackingJob = scope.launch {
            val startTime = timeHelper.currentTime()
            // Resetting inside the coroutine lets a run started after stopTracking emit both
            // events again.
            resetFlags()

            while (isActive) {
                val currentTime = timeHelper.currentTime()
                // Example: ticks near 0, 1000, 2000 and 3000 ms send EngagedV1 at the 3000 ms
                // tick. Because elapsed time is measured rather than counted, delay drift can only
                // postpone an event, never make it early.
                val timeWatched = currentTime - startTime

                checkAndSendEngagedV1(timeWatched, engagedViewEventCallback)
                checkAndSendEngagedV2(timeWatched, engagedViewEventCallback)

                // Once both events are sent, the loop stops rather than polling with nothing left
                // to report.
                if (isEngagedV1Sent.get() && isEngagedV2Sent.get()) {
                    break
                }

                delay(INTERVAL_MILLIS)
            }
        }
    }

    override fun stopTracking() {
        // The loop stops at its next suspension in delay.
        trackingJob?.cancel()
        trackingJob = null
    }

    override fun release() {
        scope.cancel()
    }
}
