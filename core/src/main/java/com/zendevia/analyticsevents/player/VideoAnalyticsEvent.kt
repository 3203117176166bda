/*
 * Defines the playback milestones and user clicks on a video that are reported as analytics
 * events. Every case carries a nullable VideoInfo. Milestones carry a non-null position named
 * progress. Play, pause and resume clicks carry a nullable timePosition. Impression, mute and
 * full-screen events carry no position.
 */
package com.zendevia.analyticsevents.player

import com.zendevia.analyticsevents.AnalyticsEvent
import com.zendevia.analyticsevents.VideoInfo

/**
 * Playback milestones and user actions on a video. Positions are in seconds.
 */
sealed class VideoAnalyticsEvent : AnalyticsEvent {
    abstract val videoInfo: VideoInfo?

    data class OnImpression(override val videoInfo: VideoInfo?) : VideoAnalyticsEvent()
    data class OnStarted(override val videoInfo: VideoInfo?, val progress: Double) : VideoAnalyticsEvent()
    /**
     * The quartile and 90% cases have the same shape as OnStarted and differ only in their type.
     */
    data class OnFirstQuartile(override val videoInfo: VideoInfo?, val progress: Double) : VideoAnalyticsEvent()
    data class OnSecondQuartile(override val videoInfo: VideoInfo?, val progress: Double) : VideoAnalyticsEvent()
    data class OnThirdQuartile(override val videoInfo: VideoInfo?, val progress: Double) : VideoAnalyticsEvent()
    data class OnLast90PercentOfTheVideo(override val videoInfo: VideoInfo?, val progress: Double) :
        VideoAnalyticsEvent()
    data class OnEnded(override val videoInfo: VideoInfo?, val progress: Double) : VideoAnalyticsEvent()
    /**
     * Mute, unmute and the full-screen clicks carry only the video, with no position.
     */
    data class OnClickMute(override val videoInfo: VideoInfo?) : VideoAnalyticsEvent()
    data class OnClickUnMute(override val videoInfo: VideoInfo?) : VideoAnalyticsEvent()
    /**
     * timePosition is nullable here, so a click can be reported without a known position.
     */
    data class OnClickToPlay(override val videoInfo: VideoInfo?, val timePosition: Double?) : VideoAnalyticsEvent()
    data class OnClickToPause(override val videoInfo: VideoInfo?, val timePosition: Double?) : VideoAnalyticsEvent()
    data class OnClickToResume(override val videoInfo: VideoInfo?, val timePosition: Double?) : VideoAnalyticsEvent()
    data class OnClickToFullScreen(override val videoInfo: VideoInfo?) : VideoAnalyticsEvent()
    data class OnClickToQuitFullScreen(override val videoInfo: VideoInfo?) : VideoAnalyticsEvent()
}
