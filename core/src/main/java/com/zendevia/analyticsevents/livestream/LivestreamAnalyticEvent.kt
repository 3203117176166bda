/*
 * Defines the livestream actions that are reported as analytics events. Each one carries the
 * VideoInfo of the stream it happened in. The sealed base lets a listener handle every case in one
 * exhaustive when.
 */
package com.zendevia.analyticsevents.livestream

import com.zendevia.analyticsevents.AnalyticsEvent
import com.zendevia.analyticsevents.VideoInfo

/**
 * What the viewer did in a livestream.
 */
sealed class LivestreamAnalyticEvent : AnalyticsEvent {
    abstract val videoInfo: VideoInfo

    data class UserJoined(override val videoInfo: VideoInfo) : LivestreamAnalyticEvent()
    data class UserLeft(override val videoInfo: VideoInfo) : LivestreamAnalyticEvent()
    /**
     * Besides the stream, it carries the sender's username and the message id and text as given.
     */
    data class UserSentChatMessage(
        override val videoInfo: VideoInfo,
        val username: String,
        val msgId: String,
        val msg: String,
    ) : LivestreamAnalyticEvent()
    data class UserSentLike(override val videoInfo: VideoInfo) : LivestreamAnalyticEvent()
}
