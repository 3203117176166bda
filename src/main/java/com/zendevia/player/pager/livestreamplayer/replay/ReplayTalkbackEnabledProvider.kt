/*
 * Answers whether talkback is on by checking the fragment's context again on every call instead of
 * caching the result.
 */
package com.zendevia.player.pager.livestreamplayer.replay

import com.zendevia.common.isTalkbackEnabled

internal class ReplayTalkbackEnabledProvider(private val fragment: ReplayFragment) : () -> Boolean {
    override fun invoke(): Boolean {
        val isTalkbackEnabled =
            { fragment.requireContext().isTalkbackEnabled() }
        return with(isTalkbackEnabled) { invoke() }
    }
}
