/*
 * Callback that jumps replay playback to a key moment: invoking it sends a close-shopping action
 * and then a play action starting at the moment's start offset.
 */
package com.zendevia.player.pager.livestreamplayer.internal.replay

import com.zendevia.common.livestream.LivestreamKeyMoment

internal class ProductKeyMomentAction(
    private val model: ReplayViewModel,
    private val moment: LivestreamKeyMoment
) : () -> Unit {
    override fun invoke() {
        model.sendAction(ReplayViewModel.Action.CloseShopping)
        model.sendAction(ReplayViewModel.Action.PlayWithSkipsTo(moment.startOffset.toInt()))
    }

}
