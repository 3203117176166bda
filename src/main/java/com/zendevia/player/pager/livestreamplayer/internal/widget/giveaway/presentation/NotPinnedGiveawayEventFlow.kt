/*
 * Wraps an event flow so each collection runs the upstream through
 * NotPinnedGiveawayEventCollector, yielding the same events minus pinned giveaways, with no
 * buffering or sharing between collectors.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.giveaway.presentation

import com.zendevia.player.common.widget.giveaway.domain.model.GiveawayEvent
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class NotPinnedGiveawayEventFlow(
    private val upstream: Flow<GiveawayEvent>,
) : Flow<GiveawayEvent> {

    override suspend fun collect(collector: FlowCollector<GiveawayEvent>) =
        upstream.collect(NotPinnedGiveawayEventCollector(collector))
}
