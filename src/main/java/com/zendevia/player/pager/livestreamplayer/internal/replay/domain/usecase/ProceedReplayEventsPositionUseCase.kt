package com.zendevia.player.pager.livestreamplayer.internal.replay.domain.usecase

import com.zendevia.player.pager.livestreamplayer.internal.replay.domain.actions.LivestreamReplayActionsRepository
import com.zendevia.player.pager.livestreamplayer.internal.replay.domain.messages.LivestreamReplayMessagesRepository

internal class ProceedReplayEventsPositionUseCase(
    private val livestreamReplayActionsRepository: LivestreamReplayActionsRepository,
    private val livestreamReplayMessagesRepository: LivestreamReplayMessagesRepository,
) {

    /**
     * Applies the player's current position time to next retrieved Events by [livestreamReplayActionsRepository]
     * and [livestreamReplayMessagesRepository].
     *
     * If not called, the first self-retrieved event from the repositories is considered as position.
     * If called, [newPositionInMs] is considered first.
     *
     * @param newPositionInMs - new player position in milliseconds.
     */
    suspend operator fun invoke(newPositionInMs: Long) {
        // Converting to Double before dividing keeps fractional seconds. For example, 1500 ms
        // gives 1.5 s, not 1 from integer division.
        livestreamReplayActionsRepository.proceedTo(newPositionInSec = newPositionInMs.toDouble() / MILLISECONDS_IN_ONE_SEC)
        // Runs after the actions call has returned. Both repositories receive the same converted
        // value.
        livestreamReplayMessagesRepository.proceedTo(newPositionInSec = newPositionInMs.toDouble() / MILLISECONDS_IN_ONE_SEC)
    }

    companion object {
        const val MILLISECONDS_IN_ONE_SEC = 1000
    }
}
