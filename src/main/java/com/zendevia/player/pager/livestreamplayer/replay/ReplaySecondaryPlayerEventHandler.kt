/*
 * Function object that hands each player lifecycle event unchanged to the replay view model's
 * onPlayerEvent handler.
 */
package com.zendevia.player.pager.livestreamplayer.replay

import com.zendevia.player.lifecycle.PlayerEvent
import com.zendevia.player.pager.livestreamplayer.internal.replay.ReplayViewModel

internal class ReplaySecondaryPlayerEventHandler(
    private val viewModel: ReplayViewModel
) : (PlayerEvent) -> Unit {
    override fun invoke(playerEvent: PlayerEvent) {
        viewModel.onPlayerEvent(playerEvent)
    }
}
