/*
 * Builds the use case that resets replay events to a position. It resolves only the replay actions
 * repository; unlike the load and proceed use cases, it gets no messages repository.
 */
package com.zendevia.player.pager.livestreamplayer.internal.replay

import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.module.DiModule
import com.zendevia.player.pager.livestreamplayer.internal.replay.domain.actions.LivestreamReplayActionsRepository
import com.zendevia.player.pager.livestreamplayer.internal.replay.domain.usecase.ResetReplayEventsToPositionUseCase

internal class ResetReplayEventsToPositionUseCaseProvider(private val module: DiModule) :
    (ParametersHolder) -> ResetReplayEventsToPositionUseCase {
    override fun invoke(parameters: ParametersHolder): ResetReplayEventsToPositionUseCase {
        // The given parameters are not used; the lookup receives a new empty ParametersHolder.
        return ResetReplayEventsToPositionUseCase(
            livestreamReplayActionsRepository = module.provide(createKey("", LivestreamReplayActionsRepository::class.java), ParametersHolder()),
        )
    }
}
