package com.zendevia.player.lifecycle

/**
 * Receives every [PlayerEvent] of the players it is registered with.
 */
fun interface PlaybackEventObserver {
    fun onPlayerEvent(playerEvent: PlayerEvent)
}
