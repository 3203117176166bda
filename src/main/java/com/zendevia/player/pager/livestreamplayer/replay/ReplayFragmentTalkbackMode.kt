/*
 * Changes the previous/next layout's talkback mode only when the requested state matches the
 * context's talkback check. If the two disagree, nothing changes.
 */
package com.zendevia.player.pager.livestreamplayer.replay

import com.zendevia.common.isTalkbackEnabled

internal fun ReplayFragment.applyTalkbackMode(isTalkbackEnabled: Boolean) {
    if (isTalkbackEnabled && requireContext().isTalkbackEnabled()) {
        previousNextVideoLayoutManager.setTalkbackMode(true)
    } else if (!isTalkbackEnabled && !requireContext().isTalkbackEnabled()) {
        previousNextVideoLayoutManager.setTalkbackMode(false)
    }
}
