package com.zendevia.player.pager.livestreamplayer.internal.replay.domain.usecase

import com.zendevia.player.pager.livestreamplayer.internal.replay.domain.actions.LivestreamReplayActionsRepository

internal class ResetReplayEventsToPositionUseCase(
    private val livestreamReplayActionsRepository: LivestreamReplayActionsRepository,
) {

    /**
     * Expected to be called when player going to seek forwards in the future.
     *
     * Resets [livestreamReplayActionsRepository] to [newPositionInMs].
     *
     * @param newPositionInMs - new player position in milliseconds.
     */
    suspend operator fun invoke(newPositionInMs: Long) {
        // Same conversion as the proceed use case. For example, 2250 ms becomes 2.25 s.
        livestreamReplayActionsRepository.resetTo(
            newPositionInSec = newPositionInMs.toDouble() / MILLISECONDS_IN_ONE_SEC
        )
    }

    companion object {
        /**
         * Must equal ProceedReplayEventsPositionUseCase's constant so both use cases convert
         * positions alike.
         */
        const val MILLISECONDS_IN_ONE_SEC = 1000
    }
}
