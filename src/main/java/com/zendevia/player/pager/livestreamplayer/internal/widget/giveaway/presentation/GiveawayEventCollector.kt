/*
 * Routes each incoming giveaway event to the view model's handle extension for its subtype, called
 * with the view model as receiver so each handler works on its members.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.giveaway.presentation

import com.zendevia.player.common.widget.giveaway.domain.model.GiveawayEvent
import kotlinx.coroutines.flow.FlowCollector

internal class GiveawayEventCollector(
    private val viewModel: GiveawayViewModel,
) : FlowCollector<GiveawayEvent> {
    override suspend fun emit(value: GiveawayEvent) {
        when (value) {
            is GiveawayEvent.Giveaway -> with(viewModel) { value.handle() }
            is GiveawayEvent.Reset -> with(viewModel) { value.handle() }
        }
    }
}
