/*
 * Exposes a factory function that builds ResetReplayEventsToPositionUseCase over the replay
 * actions repository resolved from a DiModule.
 */
package com.zendevia.player.pager.livestreamplayer.internal.replay

import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.module.DiModule
import com.zendevia.player.pager.livestreamplayer.internal.replay.domain.actions.LivestreamReplayActionsRepository
import com.zendevia.player.pager.livestreamplayer.internal.replay.domain.usecase.ResetReplayEventsToPositionUseCase

/**
 * Reset takes only the actions repository. Unlike the proceed and load-caches providers, it is
 * given no messages repository.
 */
internal class ReplayResetUseCaseProvider(
    private val module: DiModule,
) : (ParametersHolder) -> ResetReplayEventsToPositionUseCase {
    /**
     * The incoming parameters are ignored. The single lookup uses a new empty ParametersHolder and
     * the empty qualifier, and a new use case is returned on every call.
     */
    override fun invoke(parameters: ParametersHolder): ResetReplayEventsToPositionUseCase {
        return ResetReplayEventsToPositionUseCase(
            livestreamReplayActionsRepository = module.provide(createKey("", LivestreamReplayActionsRepository::class.java), ParametersHolder()) as LivestreamReplayActionsRepository,
        )
    }
}
