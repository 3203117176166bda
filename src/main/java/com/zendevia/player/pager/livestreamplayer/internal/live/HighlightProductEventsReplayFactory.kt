/*
 * Creates a new highlight-product events repository on each invocation, passing it a single
 * dependency that the given module supplies.
 */
package com.zendevia.player.pager.livestreamplayer.internal.live

import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.module.DiModule
import com.zendevia.player.pager.livestreamplayer.internal.widget.product.data.HighlightProductEventsRepositoryReplayImpl
import com.zendevia.player.pager.livestreamplayer.internal.widget.product.domain.HighlightProductEventsRepository

/**
 * Always builds the replay implementation and ignores stream type.
 * HighlightProductEventsRepositoryFactory instead chooses by isRestream.
 */
internal class HighlightProductEventsReplayFactory(private val module: DiModule) :
    Function1<ParametersHolder, HighlightProductEventsRepository> {
    override fun invoke(params: ParametersHolder): HighlightProductEventsRepository {
        // The params argument is never read, and the dependency's type is inferred from the
        // constructor and requested from module at call time.
        return HighlightProductEventsRepositoryReplayImpl(module.provide())
    }
}
