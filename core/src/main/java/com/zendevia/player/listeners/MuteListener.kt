package com.zendevia.player.listeners

/**
 * Receives the player's mute state whenever it changes.
 */
fun interface MuteListener {
    fun onMuteChanged(isMuted: Boolean)
}
