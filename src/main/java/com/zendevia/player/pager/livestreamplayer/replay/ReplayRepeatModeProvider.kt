/*
 * Returns the shared view model's current repeat mode on each call, read through a property
 * reference bound at that moment.
 */
package com.zendevia.player.pager.livestreamplayer.replay

import com.zendevia.player.common.RepeatMode

internal class ReplayRepeatModeProvider(private val fragment: ReplayFragment) : () -> RepeatMode {
    override fun invoke(): RepeatMode {
        val repeatModePropertyClass =
            fragment.playerSharedViewModel::repeatMode
        return with(repeatModePropertyClass) { get() }
    }
}
