/*
 * Builds ProceedReplayEventsPositionUseCase from the replay actions and replay messages
 * repositories resolved from the module. This is the same pair that
 * LoadReplayCachesUseCaseProvider uses, while the reset use case receives only the actions
 * repository.
 */
package com.zendevia.player.pager.livestreamplayer.internal.replay

import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.module.DiModule
import com.zendevia.player.pager.livestreamplayer.internal.replay.domain.actions.LivestreamReplayActionsRepository
import com.zendevia.player.pager.livestreamplayer.internal.replay.domain.messages.LivestreamReplayMessagesRepository
import com.zendevia.player.pager.livestreamplayer.internal.replay.domain.usecase.ProceedReplayEventsPositionUseCase

internal class ProceedReplayEventsPositionUseCaseProvider(
    private val module: DiModule
) : (ParametersHolder) -> ProceedReplayEventsPositionUseCase {
    override fun invoke(parameters: ParametersHolder): ProceedReplayEventsPositionUseCase {
        // The arguments are named, so the two repositories cannot be swapped by order. invoke's
        // parameters are not used, and each lookup gets an empty holder.
        return ProceedReplayEventsPositionUseCase(
            livestreamReplayActionsRepository = module.provide(createKey("", LivestreamReplayActionsRepository::class.java), ParametersHolder()),
            livestreamReplayMessagesRepository = module.provide(createKey("", LivestreamReplayMessagesRepository::class.java), ParametersHolder()),
        )
    }
}
