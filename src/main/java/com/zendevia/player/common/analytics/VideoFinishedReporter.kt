package com.zendevia.player.common.analytics

import com.zendevia.analyticsevents.HostAppAnalyticsReporter
import com.zendevia.analyticsevents.player.VideoFinishedEvent
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * This class ensures that VideoFinishedEvent is sent only once within a short period of time
 * for the same video: a repeated report for the same video cancels the pending one.
 */
internal class VideoFinishedReporter(private val analyticsReporter: HostAppAnalyticsReporter) {

    private val uiScope = CoroutineScope(
        SupervisorJob() +
            Dispatchers.Main +
            CoroutineName("VideoCompletedReporter")
    )

    private var lastCompletedVideoId: String? = null
    private var reportCompletedVideoJob: Job? = null

    fun report(event: VideoFinishedEvent) {
        val videoInfo = event.videoInfo
        // A pending report is cancelled only for the same video id; one for a different video
        // still fires.
        reportCompletedVideoJob?.let { reportJob ->
            if (videoInfo.id == lastCompletedVideoId) {
                reportJob.cancel()
            }
        }
        lastCompletedVideoId = videoInfo.id
        // Reports for video A at 0 ms and 50 ms give a single event at about 150 ms, sent on the
        // main thread.
        reportCompletedVideoJob = uiScope.launch {
            delay(VIDEO_FINISHED_DEBOUNCE_INTERVAL)
            analyticsReporter.report(VideoFinishedEvent(videoInfo))
        }
    }

    companion object {
        private const val VIDEO_FINISHED_DEBOUNCE_INTERVAL = 100L
    }
}
