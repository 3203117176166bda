/*
 * Sets the previous/next layout manager's talkback mode only when the accessibility flag and the
 * live TalkBack check agree; otherwise it leaves the mode unchanged.
 */
package com.zendevia.player.pager.livestreamplayer.replay

import com.zendevia.common.isTalkbackEnabled

internal fun ReplayFragment.updateTalkbackMode(accessibilityEnabled: Boolean) {
    when {
        accessibilityEnabled && isTalkbackEnabled(requireContext()) -> {
            previousNextVideoLayoutManager.setTalkbackMode(true)
        }
        accessibilityEnabled.not() && isTalkbackEnabled(requireContext()).not() -> {
            previousNextVideoLayoutManager.setTalkbackMode(false)
        }
    }
}
