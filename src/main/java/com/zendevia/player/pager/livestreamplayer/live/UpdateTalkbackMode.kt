/*
 * Enables talkback mode on focus with TalkBack on and disables it on focus loss with TalkBack off;
 * the mixed cases change nothing.
 */
package com.zendevia.player.pager.livestreamplayer.live

import com.zendevia.common.isTalkbackEnabled

internal fun LiveFragment.updateTalkbackMode(hasFocus: Boolean) {
    if (hasFocus && isTalkbackEnabled(requireContext())) {
        previousNextVideoLayoutManager.setTalkbackMode(true)
    } else if (!hasFocus && !isTalkbackEnabled(requireContext())) {
        previousNextVideoLayoutManager.setTalkbackMode(false)
    }
}
