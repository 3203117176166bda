/*
 * Supplies the repeat mode by reading it from the fragment's playerSharedViewModel on each call.
 */
package com.zendevia.player.pager.livestreamplayer.live

import com.zendevia.player.common.RepeatMode

internal class RepeatModeProvider(private val fragment: LiveFragmentV2) : () -> RepeatMode {
    override fun invoke(): RepeatMode = fragment.playerSharedViewModel.repeatMode
}
