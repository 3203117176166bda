package com.zendevia.common

/**
 * How the player screen lays out a video: fitted inside the screen or filling it.
 */
enum class PlayerMode {
    FIT_MODE,
    FULL_BLEED_MODE,
}

/**
 * How the video picture is scaled inside its view.
 */
enum class ResizeMode {
    FIT,
    ZOOM,
}

enum class Theme {
    DARK,
    LIGHT,
}
