/*
 * Adapts a collector of giveaway lists to accept single giveaways, passing each one downstream as
 * a one-item list, in order.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.giveaway.data

import com.zendevia.channelconn.giveaway.LivestreamGiveaway
import kotlinx.coroutines.flow.FlowCollector

internal class NewGiveawayListCollector(
    private val collector: FlowCollector<List<LivestreamGiveaway>>
) : FlowCollector<LivestreamGiveaway> {
    override suspend fun emit(value: LivestreamGiveaway) =
        collector.emit(listOf(value))
}
