/*
 * Forwards video analytics events to the host app reporter, but drops any repeat of a one-shot
 * milestone event (started, ended, impression, quartiles, last 90 percent) for the same video.
 * report asks shouldDrop, which checks the event's class simple name under its video id in
 * alreadySentEvent and then records it there. clear empties that record so every milestone can be
 * sent again.
 */
package com.zendevia.player.common.analytics

import com.zendevia.analyticsevents.HostAppAnalyticsReporter
import com.zendevia.analyticsevents.player.VideoAnalyticsEvent
import com.zendevia.analyticsevents.player.VideoAnalyticsEvent.OnEnded
import com.zendevia.analyticsevents.player.VideoAnalyticsEvent.OnFirstQuartile
import com.zendevia.analyticsevents.player.VideoAnalyticsEvent.OnImpression
import com.zendevia.analyticsevents.player.VideoAnalyticsEvent.OnLast90PercentOfTheVideo
import com.zendevia.analyticsevents.player.VideoAnalyticsEvent.OnSecondQuartile
import com.zendevia.analyticsevents.player.VideoAnalyticsEvent.OnStarted
import com.zendevia.analyticsevents.player.VideoAnalyticsEvent.OnThirdQuartile

internal class VideoAnalystsReporter(val hostAppAnalyticsReporter: HostAppAnalyticsReporter) {
    // do not filter out events which are repeatable
    private val noneRepeatableEvents = setOf(
        OnStarted::class.simpleName,
        OnEnded::class.simpleName,
        OnImpression::class.simpleName,
        OnFirstQuartile::class.simpleName,
        OnSecondQuartile::class.simpleName,
        OnThirdQuartile::class.simpleName,
        OnLast90PercentOfTheVideo::class.simpleName
    ).filterNotNull().toMutableSet()

    /**
     * Maps each video id to the simple names of the event classes already seen for it.
     */
    private val alreadySentEvent = mutableMapOf<String, MutableSet<String>>()

    private fun isSent(videoId: String?, eventName: String?) : Boolean {
        return if (videoId != null && eventName != null) {
            val sentEvents = alreadySentEvent[videoId] ?: emptySet()
            sentEvents.contains(eventName)
        } else {
            false
        }
    }

    private fun store(videoId: String?, eventName: String?) {
        if (videoId != null && eventName != null) {
            val sentEvents = alreadySentEvent.getOrPut(videoId) { mutableSetOf() }
            sentEvents.add(eventName)
        }
    }

    /**
     * Example: the first OnStarted for video a is stored and reported, a second one is dropped,
     * and OnStarted for video b still passes. Events with a null video id are never dropped.
     */
    private fun shouldDrop(event: VideoAnalyticsEvent): Boolean {
        val eventName = event::class.simpleName
        if (eventName != null && noneRepeatableEvents.contains(eventName)) {
            val videoId = event.videoInfo?.id
            if (isSent(videoId, eventName)) {
                return true
            }
        }

        // Runs for repeatable events too, so their names also land in the map, and store ignores a
        // null id.
        event.videoInfo?.id.also { videoId ->
            store(videoId, eventName)
        }

        return false
    }

    fun report(event: VideoAnalyticsEvent) {
        if (!shouldDrop(event)) {
            hostAppAnalyticsReporter.report(event)
        }
    }

    fun clear() {
        alreadySentEvent.clear()
    }
}
