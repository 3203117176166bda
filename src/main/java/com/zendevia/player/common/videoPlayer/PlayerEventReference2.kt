/*
 * Function object that hands every player event it receives to the receiver fragment's
 * onPlayerEvent.
 */
package com.zendevia.player.common.videoPlayer

import com.zendevia.player.lifecycle.PlayerEvent

private class PlayerEventReference2(private val receiver: BasePlayerFragment) : (PlayerEvent) -> Unit {
    override fun invoke(p1: PlayerEvent) = receiver.onPlayerEvent(p1)
}
