/*
 * Produces the replay sold-out product events repository for the DI module. It resolves the stream
 * id under "feedElementId" and the livestream details repository, then supplies a logger. Unlike
 * the giveaway and link providers, it takes no replay actions repository.
 */
package com.zendevia.player.pager.livestreamplayer.internal.replay

import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.module.DiModule
import com.zendevia.player.pager.livestreamplayer.internal.details.domain.LivestreamDetailsRepository
import com.zendevia.player.pager.livestreamplayer.internal.log.LivestreamLogger
import com.zendevia.player.pager.livestreamplayer.internal.widget.product.data.SoldOutProductEventsRepositoryReplayImpl
import com.zendevia.player.pager.livestreamplayer.internal.widget.product.domain.SoldOutProductEventsRepository

internal class ReplaySoldOutProductEventsRepositoryProvider(
    private val module: DiModule
) : (ParametersHolder) -> SoldOutProductEventsRepository {

    /**
     * Ignores its parameters and builds a new implementation per call. It resolves the id before
     * the details repository, following the argument order.
     */
    override fun invoke(parametersHolder: ParametersHolder): SoldOutProductEventsRepository {
        return SoldOutProductEventsRepositoryReplayImpl(
            streamableId = module.provide(
                createKey("feedElementId", String::class.java),
                ParametersHolder()
            ),
            livestreamDetailsRepository = module.provide(
                createKey("", LivestreamDetailsRepository::class.java),
                ParametersHolder()
            ),
            logger = LivestreamLogger("Replay", "HighlightProduct")
        )
    }
}
