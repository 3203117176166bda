package com.zendevia.datatracking.analytics

/**
 * What the player's views and controls report for tracking; the tracking commanders turn each into
 * the matching visitor and VAST events.
 */
sealed class GeneralTrackingEvent {
    object Empty : GeneralTrackingEvent()
    object CREATE_VIEW : GeneralTrackingEvent()
    object IMPRESSION : GeneralTrackingEvent()
    object VideoPaused : GeneralTrackingEvent()
    object VideoResumed : GeneralTrackingEvent()
    object VideoEnterFullScreen : GeneralTrackingEvent()
    object VideoGoneFullScreen : GeneralTrackingEvent()
    object CtaVisited : GeneralTrackingEvent()
    object CtaClicked : GeneralTrackingEvent()
    object EngagedV1 : GeneralTrackingEvent()
    object EngagedV2 : GeneralTrackingEvent()
    data class VideoMute(val isMuted: Boolean) : GeneralTrackingEvent()
}
