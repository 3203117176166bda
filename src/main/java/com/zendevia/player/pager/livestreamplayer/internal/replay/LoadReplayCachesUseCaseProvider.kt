/*
 * Builds the use case that loads replay caches. It gives the use case both the replay actions
 * repository and the replay messages repository from the module. Whether these instances are
 * shared with the chat, question and other use case providers depends on how the module binds
 * them.
 */
package com.zendevia.player.pager.livestreamplayer.internal.replay

import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.module.DiModule
import com.zendevia.player.pager.livestreamplayer.internal.replay.domain.actions.LivestreamReplayActionsRepository
import com.zendevia.player.pager.livestreamplayer.internal.replay.domain.messages.LivestreamReplayMessagesRepository
import com.zendevia.player.pager.livestreamplayer.internal.replay.domain.usecase.LoadReplayCachesUseCase

internal class LoadReplayCachesUseCaseProvider(private val module: DiModule) :
    (ParametersHolder) -> LoadReplayCachesUseCase {
    override fun invoke(parameters: ParametersHolder): LoadReplayCachesUseCase {
        // Caller parameters are ignored; each repository is looked up with a new empty
        // ParametersHolder.
        return LoadReplayCachesUseCase(
            livestreamReplayActionsRepository = module.provide(createKey("", LivestreamReplayActionsRepository::class.java), ParametersHolder()),
            livestreamReplayMessagesRepository = module.provide(createKey("", LivestreamReplayMessagesRepository::class.java), ParametersHolder()),
        )
    }
}
