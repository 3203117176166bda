package com.zendevia.analyticsevents

/**
 * Identifies the video an analytics event is about, and where the viewer met it: the embed
 * instance, the feed's type, channel and playlist, and whether it started by itself (autoplay).
 */
data class VideoInfo(
    val id: String,
    val type: VideoType = VideoType.VIDEO,
    val embedInstanceId: String? = null,
    val feedType: String? = null,
    val channelId: String? = null,
    val playlistId: String? = null,
    val isAutoPlay: Boolean = false,
) {
    enum class VideoType {
        VIDEO,
        LIVESTREAM,
        RESTREAM,
        REPLAY,
    }
}
