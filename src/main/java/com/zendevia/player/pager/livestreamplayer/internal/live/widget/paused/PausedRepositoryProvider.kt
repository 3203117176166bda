/*
 * Builds the paused repository when the DI module asks for one, resolving its status data source
 * from the same module it was created with.
 */
package com.zendevia.player.pager.livestreamplayer.internal.live.widget.paused

import com.zendevia.channelconn.status.LivestreamStatusDataSource
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.module.DiModule
import com.zendevia.player.pager.livestreamplayer.internal.live.widget.paused.data.PausedRepositoryImpl
import com.zendevia.player.pager.livestreamplayer.internal.live.widget.paused.domain.PausedRepository

internal class PausedRepositoryProvider(
    private val module: DiModule
) : (ParametersHolder) -> PausedRepository {

    /**
     * The incoming parametersHolder is not read; the status data source is requested with a new
     * ParametersHolder() instead.
     */
    override fun invoke(parametersHolder: ParametersHolder): PausedRepository {
        return PausedRepositoryImpl(
            module.provide(createKey("", LivestreamStatusDataSource::class.java), ParametersHolder())
        )
    }
}
