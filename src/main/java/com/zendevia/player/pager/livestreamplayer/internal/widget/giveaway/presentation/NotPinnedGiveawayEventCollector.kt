/*
 * Filters giveaway events in front of a downstream collector: pinned giveaway events are dropped
 * silently, while every other event, including resets and other giveaway kinds, is forwarded
 * unchanged.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.giveaway.presentation

import com.zendevia.player.common.widget.giveaway.domain.model.GiveawayEvent
import kotlinx.coroutines.flow.FlowCollector

internal class NotPinnedGiveawayEventCollector(
    private val collector: FlowCollector<GiveawayEvent>,
) : FlowCollector<GiveawayEvent> {

    override suspend fun emit(value: GiveawayEvent) {
        when (value) {
            is GiveawayEvent.Giveaway.Pinned -> {}
            else -> collector.emit(value)
        }
    }
}
