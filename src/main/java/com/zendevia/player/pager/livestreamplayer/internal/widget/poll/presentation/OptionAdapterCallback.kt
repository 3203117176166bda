/*
 * Function object bound to one PollViewV2; each invocation forwards the given PollOption to that
 * view's handleVote method.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.poll.presentation

import com.zendevia.common.Interaction.Poll.PollOption

private class OptionAdapterCallback constructor(
    private val pollView: PollViewV2,
) : ((PollOption) -> Unit) {

    override fun invoke(option: PollOption) {
        pollView.handleVote(option)
    }

}
