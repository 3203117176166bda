/*
 * Turns talkback mode on or off for the previous/next layout manager, and for the play/pause
 * controller when it implements TalkbackSupport, but only when the accessibility flag and the
 * talkback check agree.
 */
package com.zendevia.player.common.videoPlayer

import com.zendevia.common.isTalkbackEnabled
import com.zendevia.player.common.widget.TalkbackSupport

internal suspend fun BasePlayerFragment.onAccessibilityStateChanged(isAccessibilityOn: Boolean) {
    val isTalkbackActive = requireContext().isTalkbackEnabled()

    when {
        isAccessibilityOn && isTalkbackActive -> {
            (playPauseController as? TalkbackSupport)?.setTalkbackMode(true)
            previousNextVideoLayoutManager.setTalkbackMode(true)
        }

        // Mixed states, such as the flag on while talkback is off, match neither branch and leave
        // both modes unchanged.
        !isAccessibilityOn && !isTalkbackActive -> {
            (playPauseController as? TalkbackSupport)?.setTalkbackMode(false)
            previousNextVideoLayoutManager.setTalkbackMode(false)
        }
    }
}
