/*
 * Provides a factory function that wires a new ProceedReplayEventsPositionUseCase to the replay
 * actions and messages repositories found in a DiModule.
 */
package com.zendevia.player.pager.livestreamplayer.internal.replay

import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.module.DiModule
import com.zendevia.player.pager.livestreamplayer.internal.replay.domain.actions.LivestreamReplayActionsRepository
import com.zendevia.player.pager.livestreamplayer.internal.replay.domain.messages.LivestreamReplayMessagesRepository
import com.zendevia.player.pager.livestreamplayer.internal.replay.domain.usecase.ProceedReplayEventsPositionUseCase

/**
 * The proceed use case needs both the actions and the messages repositories. Each is resolved
 * under the empty qualifier, and the invoke parameters are ignored.
 */
internal class ReplayProceedPositionUseCaseProvider(
    private val module: DiModule,
) : (ParametersHolder) -> ProceedReplayEventsPositionUseCase {
    /**
     * Every call returns a new use case object, although the repositories inside it are whatever
     * the module hands back for each key.
     */
    override fun invoke(parameters: ParametersHolder): ProceedReplayEventsPositionUseCase {
        // If the module returns a value of another type or null, the cast throws here at invoke
        // time rather than when the provider is constructed.
        return ProceedReplayEventsPositionUseCase(
            livestreamReplayActionsRepository = module.provide(createKey("", LivestreamReplayActionsRepository::class.java), ParametersHolder()) as LivestreamReplayActionsRepository,
            livestreamReplayMessagesRepository = module.provide(createKey("", LivestreamReplayMessagesRepository::class.java), ParametersHolder()) as LivestreamReplayMessagesRepository,
        )
    }
}
