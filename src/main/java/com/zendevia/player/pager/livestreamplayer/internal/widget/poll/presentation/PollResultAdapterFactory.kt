/*
 * Singleton factory whose every invoke builds a fresh PollResultAdapterV2 instance.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.poll.presentation

import com.zendevia.player.common.widget.poll.presentation.PollResultAdapterV2

private object PollResultAdapterFactory : (() -> PollResultAdapterV2) {
    override fun invoke() = PollResultAdapterV2()
}
