/*
 * Resolves the Streamable for the id given at construction. It reads the feed element from
 * PlayerFeedElementRepository and requires that element to be a Streamable.
 */
package com.zendevia.player.pager.livestreamplayer.internal.replay

import com.zendevia.common.feed.Streamable
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.module.DiModule
import com.zendevia.player.common.PlayerFeedElementRepository

internal class ReplayStreamableProvider(
    private val module: DiModule,
    private val streamableId: String,
) : (ParametersHolder) -> Streamable {
    override fun invoke(params: ParametersHolder): Streamable {
        val feedElementRepository: PlayerFeedElementRepository =
            module.provide(createKey("", PlayerFeedElementRepository::class.java), ParametersHolder())
        // The as? cast turns an element that exists but is not a Streamable into null. A missing
        // id and a wrong element type therefore end in the same IllegalArgumentException, and the
        // message names only the id.
        return feedElementRepository.getFeedElementById(streamableId) as? Streamable
            ?: throw IllegalArgumentException("Streamable FeedElement with id $streamableId not found")
    }
}
