package com.zendevia.common.player

/**
 * Which generation of the livestream screens to build: V2 adds the newer widget set (shopping,
 * chat and heart variants chosen per version by the feature modules).
 */
enum class LivestreamPlayerVersion {
    V1,
    V2,
}

/**
 * Which generation of the video page to build.
 */
enum class VideoPlayerVersion {
    V1,
    V2,
}
