package com.zendevia.player.common

import java.util.concurrent.atomic.AtomicBoolean

/** Cache for the player mute status. */
internal class MuteCache(mutePlayerAtLaunch: Boolean) {
    /** The mute status of the player. */
    val isMuted = AtomicBoolean(mutePlayerAtLaunch)
}
