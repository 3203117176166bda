package com.zendevia.common.video

import java.io.Serializable

/**
 * A subtitle track: [locale] like "en-US", [url] of a WebVTT file.
 */
data class VideoSubtitle(
    val locale: String,
    val url: String,
) : Serializable

/**
 * A label the backend puts on a video; [AD] marks an ad.
 */
enum class Badge {
    AD,
}

/**
 * The social platform a video was first posted on.
 */
enum class ExternalMediaSource {
    TIKTOK,
    INSTAGRAM,
    YOUTUBE,
    UNKNOWN,
}
