/*
 * Looks up, in the player feed element repository, the feed element whose id was fixed at
 * construction, and returns it only if it is a Streamable.
 */
package com.zendevia.player.pager.livestreamplayer.internal.live

import com.zendevia.common.feed.Streamable
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.module.DiModule
import com.zendevia.player.common.PlayerFeedElementRepository

/**
 * DI factory for [Streamable].
 * Resolves the streamable FeedElement by [streamableId] from [PlayerFeedElementRepository].
 * Dependency: [PlayerFeedElementRepository].
 */
internal class StreamableFactory(
    private val module: DiModule,
    private val streamableId: String,
) : (ParametersHolder) -> Streamable {
    override fun invoke(params: ParametersHolder): Streamable {
        val repository = module.provide(
            createKey("", PlayerFeedElementRepository::class.java),
            ParametersHolder(),
        ) as PlayerFeedElementRepository
        // The safe cast folds two cases into one outcome: whether no element comes back or the
        // element is not a Streamable, as? yields null, and the IllegalArgumentException names the
        // id.
        return repository.getFeedElementById(streamableId) as? Streamable
            ?: throw IllegalArgumentException("Streamable FeedElement with id $streamableId not found")
    }
}
