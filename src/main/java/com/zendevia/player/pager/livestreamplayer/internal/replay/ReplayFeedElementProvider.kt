/*
 * Resolves the FeedElement whose id was fixed at construction. Each invoke fetches the
 * PlayerFeedElementRepository from the module and looks up that id.
 */
package com.zendevia.player.pager.livestreamplayer.internal.replay

import com.zendevia.common.feed.FeedElement
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.module.DiModule
import com.zendevia.player.common.PlayerFeedElementRepository

internal class ReplayFeedElementProvider(
    private val module: DiModule,
    private val streamableId: String,
) : (ParametersHolder) -> FeedElement {
    override fun invoke(params: ParametersHolder): FeedElement {
        val feedElementRepository: PlayerFeedElementRepository =
            module.provide(createKey("", PlayerFeedElementRepository::class.java), ParametersHolder())
        // A null from getFeedElementById becomes an IllegalArgumentException that carries the id,
        // so invoke never returns null. The FeedElement type itself is not checked; for that, see
        // the Streamable provider.
        return feedElementRepository.getFeedElementById(streamableId)
            ?: throw IllegalArgumentException("Streamable FeedElement with id $streamableId not found")
    }
}
