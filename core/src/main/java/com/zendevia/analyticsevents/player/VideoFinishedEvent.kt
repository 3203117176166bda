package com.zendevia.analyticsevents.player

import com.zendevia.analyticsevents.AnalyticsEvent
import com.zendevia.analyticsevents.VideoInfo

/**
 * A video played to its end.
 */
data class VideoFinishedEvent(val videoInfo: VideoInfo) : AnalyticsEvent
