package com.zendevia.common

/**
 * How the video surface is scaled inside its frame: [FIT] letterboxes, [ZOOM] crops.
 */
enum class ResizeMode {
    FIT,
    ZOOM,
}
