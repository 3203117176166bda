/*
 * Acts as a factory function that a DI module can call to get a LoadReplayCachesUseCase built from
 * repositories it resolves itself.
 */
package com.zendevia.player.pager.livestreamplayer.internal.replay

import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.module.DiModule
import com.zendevia.player.pager.livestreamplayer.internal.replay.domain.actions.LivestreamReplayActionsRepository
import com.zendevia.player.pager.livestreamplayer.internal.replay.domain.messages.LivestreamReplayMessagesRepository
import com.zendevia.player.pager.livestreamplayer.internal.replay.domain.usecase.LoadReplayCachesUseCase

/**
 * Gives the cache-loading use case the actions and messages repositories. Both are resolved from
 * the module each time invoke runs.
 */
internal class ReplayLoadCachesUseCaseProvider(
    private val module: DiModule,
) : (ParametersHolder) -> LoadReplayCachesUseCase {
    /**
     * Each lookup gets a fresh empty ParametersHolder, so whatever the caller passes in is not
     * forwarded.
     */
    override fun invoke(parameters: ParametersHolder): LoadReplayCachesUseCase {
        // The casts throw if the module yields another type or null, and the actions repository is
        // looked up before the messages one because named arguments are evaluated in the order
        // written.
        return LoadReplayCachesUseCase(
            livestreamReplayActionsRepository = module.provide(createKey("", LivestreamReplayActionsRepository::class.java), ParametersHolder()) as LivestreamReplayActionsRepository,
            livestreamReplayMessagesRepository = module.provide(createKey("", LivestreamReplayMessagesRepository::class.java), ParametersHolder()) as LivestreamReplayMessagesRepository,
        )
    }
}
