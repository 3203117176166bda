/*
 * Chooses where highlighted-product events come from for the DI graph: a replay implementation
 * when the stream is a restream, otherwise a live one. Both are built from the same
 * module-provided dependency.
 */
package com.zendevia.player.pager.livestreamplayer.internal.live

import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.module.DiModule
import com.zendevia.player.pager.livestreamplayer.internal.widget.product.data.HighlightProductEventsRepositoryLiveImpl
import com.zendevia.player.pager.livestreamplayer.internal.widget.product.data.HighlightProductEventsRepositoryReplayImpl
import com.zendevia.player.pager.livestreamplayer.internal.widget.product.domain.HighlightProductEventsRepository

internal class HighlightProductEventsRepositoryFactory(private val isRestream: Boolean, private val module: DiModule) :
    Function1<ParametersHolder, HighlightProductEventsRepository> {
    override fun invoke(params: ParametersHolder): HighlightProductEventsRepository {
        // isRestream is fixed at construction, so every invocation of one factory instance yields
        // the same kind of repository.
        return if (isRestream) {
            HighlightProductEventsRepositoryReplayImpl(module.provide())
        } else {
            HighlightProductEventsRepositoryLiveImpl(module.provide())
        }
    }
}
