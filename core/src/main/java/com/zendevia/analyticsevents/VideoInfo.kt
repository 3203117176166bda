package com.zendevia.analyticsevents

/**
 * Identifies the video an analytics event is about.
 */
data class VideoInfo(
    val id: String,
    val type: VideoType = VideoType.VIDEO,
) {
    enum class VideoType {
        VIDEO,
        LIVESTREAM,
        RESTREAM,
        REPLAY,
    }
}
