/*
 * Defines the player state changes that are reported as analytics events. Every case carries a
 * nullable VideoInfo. All cases except OnImpression also carry a position. The base is sealed, so
 * a listener can match on it and the compiler checks that every case is handled. Each case is a
 * data class, so two events with the same fields compare equal.
 */
package com.zendevia.analyticsevents.player

import com.zendevia.analyticsevents.AnalyticsEvent
import com.zendevia.analyticsevents.VideoInfo

/**
 * The player's state changes, each with the playback position in seconds.
 */
sealed class PlayerLifecycleAnalyticsEvent : AnalyticsEvent {
    /**
     * This is nullable in every case, so any code reading it must allow for an event with no video
     * attached.
     */
    abstract val videoInfo: VideoInfo?

    data class OnImpression(override val videoInfo: VideoInfo?) : PlayerLifecycleAnalyticsEvent()
    /**
     * OnStarted names its position progress rather than timePosition, so code that reads positions
     * across cases must check both names.
     */
    data class OnStarted(override val videoInfo: VideoInfo?, val progress: Double) : PlayerLifecycleAnalyticsEvent()
    /**
     * Most cases from here down share one shape, a video and a position, and differ only in their
     * type. Which case was emitted is the whole signal.
     */
    data class OnPrepared(override val videoInfo: VideoInfo?, val timePosition: Double) :
        PlayerLifecycleAnalyticsEvent()
    data class OnPaused(override val videoInfo: VideoInfo?, val timePosition: Double) : PlayerLifecycleAnalyticsEvent()
    data class OnResumed(override val videoInfo: VideoInfo?, val timePosition: Double) :
        PlayerLifecycleAnalyticsEvent()
    data class OnBuffering(override val videoInfo: VideoInfo?, val timePosition: Double) :
        PlayerLifecycleAnalyticsEvent()
    data class OnIdle(override val videoInfo: VideoInfo?, val timePosition: Double) : PlayerLifecycleAnalyticsEvent()
    data class OnRepeat(override val videoInfo: VideoInfo?, val timePosition: Double) : PlayerLifecycleAnalyticsEvent()
    data class OnEnded(override val videoInfo: VideoInfo?, val timePosition: Double) : PlayerLifecycleAnalyticsEvent()
    data class OnSeek(override val videoInfo: VideoInfo?, val timePosition: Double) : PlayerLifecycleAnalyticsEvent()
    data class OnVideoSizeChanged(override val videoInfo: VideoInfo?, val timePosition: Double) :
        PlayerLifecycleAnalyticsEvent()
    data class OnPlaybackProgressChanged(override val videoInfo: VideoInfo?, val timePosition: Double) :
        PlayerLifecycleAnalyticsEvent()
    data class OnFirstQuartile(override val videoInfo: VideoInfo?, val timePosition: Double) :
        PlayerLifecycleAnalyticsEvent()
    data class OnSecondQuartile(override val videoInfo: VideoInfo?, val timePosition: Double) :
        PlayerLifecycleAnalyticsEvent()
    data class OnThirdQuartile(override val videoInfo: VideoInfo?, val timePosition: Double) :
        PlayerLifecycleAnalyticsEvent()
    data class OnLast90PercentOfTheVideo(override val videoInfo: VideoInfo?, val timePosition: Double) :
        PlayerLifecycleAnalyticsEvent()
    /**
     * OnError puts its error text before the position, so positional construction differs from
     * every other case here.
     */
    data class OnError(
        override val videoInfo: VideoInfo?,
        val errorInfo: String,
        val timePosition: Double,
    ) : PlayerLifecycleAnalyticsEvent()
}
