/*
 * Supplies the replay highlight product events repository as a function from ParametersHolder to
 * repository. It resolves only the replay actions repository from the held module and ignores the
 * parameters it is given.
 */
package com.zendevia.player.pager.livestreamplayer.internal.replay

import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.module.DiModule
import com.zendevia.player.pager.livestreamplayer.internal.replay.domain.actions.LivestreamReplayActionsRepository
import com.zendevia.player.pager.livestreamplayer.internal.widget.product.data.HighlightProductEventsRepositoryReplayImpl
import com.zendevia.player.pager.livestreamplayer.internal.widget.product.domain.HighlightProductEventsRepository

internal class ReplayHighlightProductEventsRepositoryProvider(
    private val module: DiModule
) : (ParametersHolder) -> HighlightProductEventsRepository {

    /**
     * Builds a new implementation on each call and passes a new ParametersHolder to the lookup
     * rather than the caller's.
     */
    override fun invoke(parametersHolder: ParametersHolder): HighlightProductEventsRepository {
        return HighlightProductEventsRepositoryReplayImpl(
            livestreamReplayActionsRepository = module.provide(createKey("", LivestreamReplayActionsRepository::class.java), ParametersHolder())
        )
    }
}
