/*
 * Returns a check that reads the TalkBack state anew on each call.
 */
package com.zendevia.player.pager.livestreamplayer.live

import com.zendevia.common.isTalkbackEnabled

internal fun TalkbackEnabledCheck(fragment: LiveFragment): () -> Boolean {
    return { isTalkbackEnabled(fragment.requireContext()) }
}
