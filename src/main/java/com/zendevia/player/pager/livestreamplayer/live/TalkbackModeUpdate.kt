/*
 * Sets talkback mode on the fragment's previousNextVideoLayoutManager only when the requested flag
 * agrees with the device's current TalkBack state.
 */
package com.zendevia.player.pager.livestreamplayer.live

import com.zendevia.common.isTalkbackEnabled

internal class TalkbackModeUpdate(
    private val enabled: Boolean,
    private val fragment: LiveFragmentV2,
) {
    suspend operator fun invoke() {
        if (enabled && fragment.requireContext().isTalkbackEnabled()) {
            fragment.previousNextVideoLayoutManager.setTalkbackMode(true)
        } else if (!enabled && !fragment.requireContext().isTalkbackEnabled()) {
            fragment.previousNextVideoLayoutManager.setTalkbackMode(false)
        }
    }
}
