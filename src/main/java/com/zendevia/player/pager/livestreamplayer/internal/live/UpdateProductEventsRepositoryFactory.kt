/*
 * Creates an UpdateProductEventsRepositoryImpl on each invoke, around the product data source held
 * by the DI module.
 */
package com.zendevia.player.pager.livestreamplayer.internal.live

import com.zendevia.channelconn.product.LivestreamProductDataSource
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.module.DiModule
import com.zendevia.player.pager.livestreamplayer.internal.widget.product.data.UpdateProductEventsRepositoryImpl
import com.zendevia.player.pager.livestreamplayer.internal.widget.product.domain.UpdateProductEventsRepository

/**
 * DI factory for [UpdateProductEventsRepository].
 * Dependency: [LivestreamProductDataSource].
 */
internal class UpdateProductEventsRepositoryFactory(
    private val module: DiModule,
) : (ParametersHolder) -> UpdateProductEventsRepository {
    /**
     * params is ignored and the data source is requested with a new ParametersHolder. This factory
     * has no live or restream choice, so this implementation is returned in every case, and the
     * cast throws if the module supplies another type.
     */
    override fun invoke(params: ParametersHolder): UpdateProductEventsRepository {
        return UpdateProductEventsRepositoryImpl(
            module.provide(
                createKey("", LivestreamProductDataSource::class.java),
                ParametersHolder(),
            ) as LivestreamProductDataSource,
        )
    }
}
