package com.zendevia.common

import java.io.Serializable

/**
 * How the video fills the player: [FIT_MODE] shows the whole frame, [FULL_BLEED_MODE] fills the
 * screen and crops what does not fit. Serializable because fragments keep it in their arguments.
 */
enum class PlayerMode : Serializable {
    FIT_MODE,
    FULL_BLEED_MODE,
}
