package com.zendevia.player.listeners

import com.zendevia.player.common.Playable
import com.zendevia.player.common.PlayerState
import com.zendevia.player.player.Player

/**
 * Receives the playback state of a [Player]. The player always calls the three-argument form;
 * its default forwards to the two-argument form, so a listener overrides whichever it needs.
 */
interface StateListener {

    fun onPlayerEvent(state: PlayerState, playable: Playable, player: Player) {
        onPlayerEvent(state, playable)
    }

    fun onPlayerEvent(state: PlayerState, playable: Playable) {
        // Nothing by default.
    }
}
