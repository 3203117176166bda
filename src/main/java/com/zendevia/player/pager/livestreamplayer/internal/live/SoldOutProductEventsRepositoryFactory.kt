/*
 * Builds the sold-out product event repository for the DI graph. Unlike the highlight factory, it
 * takes no restream flag, so it always returns the live implementation whatever the stream kind.
 */
package com.zendevia.player.pager.livestreamplayer.internal.live

import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.module.DiModule
import com.zendevia.player.pager.livestreamplayer.internal.widget.product.data.SoldOutProductEventsRepositoryLiveImpl
import com.zendevia.player.pager.livestreamplayer.internal.widget.product.domain.SoldOutProductEventsRepository

internal class SoldOutProductEventsRepositoryFactory(private val module: DiModule) :
    Function1<ParametersHolder, SoldOutProductEventsRepository> {
    override fun invoke(params: ParametersHolder): SoldOutProductEventsRepository {
        return SoldOutProductEventsRepositoryLiveImpl(module.provide())
    }
}
