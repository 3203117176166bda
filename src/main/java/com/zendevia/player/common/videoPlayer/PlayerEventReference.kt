/*
 * Adapts the fragment to a (PlayerEvent) -> Unit by delegating each event to onPlayerEvent.
 */
package com.zendevia.player.common.videoPlayer

import com.zendevia.player.lifecycle.PlayerEvent

private class PlayerEventReference(private val receiver: BasePlayerFragment) : (PlayerEvent) -> Unit {
    override fun invoke(p1: PlayerEvent) = receiver.onPlayerEvent(p1)
}
