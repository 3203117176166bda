/*
 * Resolves the FeedElement for one fixed streamable id through the player feed-element repository,
 * so the DI graph can hand out that element by type.
 */
package com.zendevia.player.pager.livestreamplayer.internal.live

import com.zendevia.common.feed.FeedElement
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.module.DiModule
import com.zendevia.player.common.PlayerFeedElementRepository

internal class FeedElementFactory(
    private val module: DiModule,
    private val streamableId: String
) : Function1<ParametersHolder, FeedElement> {

    override fun invoke(params: ParametersHolder): FeedElement {
        // A lookup miss is not passed on as null; it throws, which fails the provide call that
        // triggered this factory.
        return module.provide<PlayerFeedElementRepository>().getFeedElementById(streamableId)
            ?: throw IllegalArgumentException(
                "Streamable FeedElement with id $streamableId not found"
            )
    }
}
