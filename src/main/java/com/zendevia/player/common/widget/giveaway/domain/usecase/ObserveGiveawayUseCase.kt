/*
 * Exposes the giveaway repository's event stream by returning the repository's flow unchanged,
 * with no filtering or mapping.
 */
package com.zendevia.player.common.widget.giveaway.domain.usecase

import com.zendevia.player.common.widget.giveaway.domain.GiveawayEventsRepository
import com.zendevia.player.common.widget.giveaway.domain.model.GiveawayEvent
import kotlinx.coroutines.flow.Flow

internal class ObserveGiveawayUseCase(
    private val giveawayEventsRepository: GiveawayEventsRepository
) {

    suspend operator fun invoke(): Flow<GiveawayEvent> {
        return giveawayEventsRepository.observeEvents()
    }
}
