/*
 * Returns the repository's stream of trivia giveaway events unchanged, with no filtering or
 * mapping, as a suspending call for callers.
 */
package com.zendevia.player.common.widget.triviagiveaway.domain.usecase

import com.zendevia.player.common.widget.triviagiveaway.domain.TriviaGiveawayEventsRepository
import com.zendevia.player.common.widget.triviagiveaway.domain.model.TriviaGiveawayEvent
import kotlinx.coroutines.flow.Flow

internal class ObserveTriviaGiveawayUseCase(
    private val triviaGiveawayEventsRepository: TriviaGiveawayEventsRepository
) {

    suspend operator fun invoke(): Flow<TriviaGiveawayEvent> {
        return triviaGiveawayEventsRepository.observeEvents()
    }
}
