package com.zendevia.analyticsevents.cta

import com.zendevia.analyticsevents.AnalyticsEvent
import com.zendevia.analyticsevents.VideoInfo

/**
 * The viewer clicked a video's call-to-action button labelled [ctaTextId], leading to
 * [destinationUrl].
 */
data class CtaButtonClickAnalyticsEvent(
    val ctaTextId: String,
    val destinationUrl: String,
    val videoInfo: VideoInfo,
) : AnalyticsEvent
