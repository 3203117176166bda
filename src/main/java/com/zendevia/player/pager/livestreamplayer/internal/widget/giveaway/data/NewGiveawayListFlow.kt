/*
 * Presents a flow of single giveaways as a flow of one-item lists; each collect collects the
 * upstream again through NewGiveawayListCollector.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.giveaway.data

import com.zendevia.channelconn.giveaway.LivestreamGiveaway
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class NewGiveawayListFlow(
    private val upstream: Flow<LivestreamGiveaway>
) : Flow<List<LivestreamGiveaway>> {
    override suspend fun collect(collector: FlowCollector<List<LivestreamGiveaway>>) =
        upstream.collect(NewGiveawayListCollector(collector))
}
