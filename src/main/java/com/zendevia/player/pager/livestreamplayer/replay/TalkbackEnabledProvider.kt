/*
 * Checks on each call whether TalkBack is enabled, through requireContext, so the fragment must be
 * attached.
 */
package com.zendevia.player.pager.livestreamplayer.replay

import com.zendevia.common.isTalkbackEnabled

internal class TalkbackEnabledProvider(private val fragment: ReplayFragment) : () -> Boolean {
    override fun invoke(): Boolean {
        return isTalkbackEnabled(fragment.requireContext())
    }
}
