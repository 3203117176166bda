/*
 * Supplies the shared player view model's current repeat mode, read fresh on each call.
 */
package com.zendevia.player.pager.livestreamplayer.replay

import com.zendevia.player.common.RepeatMode

internal class RepeatModeProvider(private val fragment: ReplayFragment) : () -> RepeatMode {
    override fun invoke(): RepeatMode {
        return fragment.playerSharedViewModel.repeatMode
    }
}
