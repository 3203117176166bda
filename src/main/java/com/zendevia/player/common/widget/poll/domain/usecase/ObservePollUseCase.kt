/*
 * Returns the repository's poll event flow unchanged, with no filtering or mapping, so callers
 * collect launches, ends and resets directly from it.
 */
package com.zendevia.player.common.widget.poll.domain.usecase

import com.zendevia.player.common.widget.poll.domain.PollEventsRepository
import com.zendevia.player.common.widget.poll.domain.model.PollEvent
import kotlinx.coroutines.flow.Flow

internal class ObservePollUseCase(
    private val pollEventsRepository: PollEventsRepository
) {

    /**
     * Observing events that trigger and reset the active poll.
     * */
    suspend operator fun invoke(): Flow<PollEvent> {
        return pollEventsRepository.observeEvents()
    }
}
