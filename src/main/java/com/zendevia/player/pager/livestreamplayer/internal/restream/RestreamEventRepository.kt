/*
 * Wraps the replay actions repository so that callers work in milliseconds and get back a small
 * sealed result type. Loading the cached history maps to success or to a failure that holds the
 * throwable, while reset and proceed pass positions through after converting them to seconds.
 */
package com.zendevia.player.pager.livestreamplayer.internal.restream

import com.zendevia.player.pager.livestreamplayer.internal.replay.domain.actions.LivestreamReplayActionsLoadCacheResult
import com.zendevia.player.pager.livestreamplayer.internal.replay.domain.actions.LivestreamReplayActionsRepository

internal class RestreamEventRepository(
    private val livestreamReplayActionsRepository: LivestreamReplayActionsRepository
) {

    /**
     * Only a `Failed` cache load counts as a failure. Every other result counts as success.
     */
    suspend fun loadActionsHistory(): Result {
        return when (val result = livestreamReplayActionsRepository.loadCache()) {
            is LivestreamReplayActionsLoadCacheResult.Failed -> Result.Failed.LoadActionsFailed(result.throwable)
            else -> Result.Success
        }
    }

    /**
     * The actions repository takes positions in seconds as a `Double`, so 1500 ms becomes 1.5.
     */
    suspend fun resetTo(newPositionInMs: Long) {
        livestreamReplayActionsRepository.resetTo(
            newPositionInSec = newPositionInMs.toDouble().div(1000)
        )
    }

    /**
     * Uses the same millisecond-to-second conversion as resetTo, so 2500 ms is forwarded as 2.5.
     */
    suspend fun proceedTo(newPositionInMs: Long) {
        livestreamReplayActionsRepository.proceedTo(
            newPositionInSec = newPositionInMs.toDouble().div(1000)
        )
    }

    sealed interface Result {
        object Success : Result
        /**
         * Callers can read the nullable throwable from any Failed variant without matching its
         * concrete subtype.
         */
        sealed interface Failed : Result {
            val throwable: Throwable?

            data class LoadActionsFailed(
                override val throwable: Throwable?
            ) : Failed
        }
    }
}
