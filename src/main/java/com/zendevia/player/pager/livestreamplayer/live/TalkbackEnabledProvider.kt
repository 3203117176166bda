/*
 * Reports whether TalkBack is enabled, checking the fragment's context on each call.
 * requireContext throws if the fragment is not attached.
 */
package com.zendevia.player.pager.livestreamplayer.live

import com.zendevia.common.isTalkbackEnabled

internal class TalkbackEnabledProvider(private val fragment: LiveFragmentV2) : () -> Boolean {
    override fun invoke(): Boolean = fragment.requireContext().isTalkbackEnabled()
}
