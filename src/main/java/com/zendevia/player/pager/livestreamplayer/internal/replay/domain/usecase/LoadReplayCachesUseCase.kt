/*
 * Loads the actions cache and then the messages cache, one after the other, and stops at the first
 * failure. Each repository's failure maps to its own Result subtype, which keeps that repository's
 * throwable.
 */
package com.zendevia.player.pager.livestreamplayer.internal.replay.domain.usecase

import com.zendevia.player.pager.livestreamplayer.internal.replay.domain.actions.LivestreamReplayActionsLoadCacheResult
import com.zendevia.player.pager.livestreamplayer.internal.replay.domain.actions.LivestreamReplayActionsRepository
import com.zendevia.player.pager.livestreamplayer.internal.replay.domain.messages.LivestreamReplayMessagesLoadCacheResult
import com.zendevia.player.pager.livestreamplayer.internal.replay.domain.messages.LivestreamReplayMessagesRepository

internal class LoadReplayCachesUseCase(
    private val livestreamReplayActionsRepository: LivestreamReplayActionsRepository,
    private val livestreamReplayMessagesRepository: LivestreamReplayMessagesRepository,
) {

    /**
     * Start loading the replay cache for actions and chat messages.
     */
    suspend operator fun invoke(): Result {
        // Actions load first, so if this load fails the messages cache is never requested.
        val actionsResult = livestreamReplayActionsRepository.loadCache()
        if (actionsResult is LivestreamReplayActionsLoadCacheResult.Failed) {
            return Result.Failed.LoadActionsFailed(actionsResult.throwable)
        }

        // Reached only after the actions load has returned Success, so a messages failure here
        // means the actions step already succeeded.
        val messagesResult = livestreamReplayMessagesRepository.loadCache()
        if (messagesResult is LivestreamReplayMessagesLoadCacheResult.Failed) {
            return Result.Failed.LoadMessagesFailed(messagesResult.throwable)
        }

        return Result.Success
    }

    sealed interface Result {
        object Success : Result

        sealed interface Failed : Result {
            /**
             * Both failure kinds share this field, so callers can read the cause without matching
             * the subtype. It is null when the repository reports no throwable.
             */
            val throwable: Throwable?
            data class LoadActionsFailed(override val throwable: Throwable?): Failed
            data class LoadMessagesFailed(override val throwable: Throwable?): Failed
        }
    }
}
