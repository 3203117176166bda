/*
 * Creates the TrackingCommander for a live stream: it resolves the feed element and the VAST
 * commander factory from the module, then delegates to that factory.
 */
package com.zendevia.player.pager.livestreamplayer.internal.live

import com.zendevia.common.feed.FeedElement
import com.zendevia.common.livestream.LivestreamStatus
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.module.DiModule
import com.zendevia.player.common.tracking.TrackingCommander
import com.zendevia.player.common.tracking.VastCommanderFactory

internal class TrackingCommanderFactory(private val module: DiModule, private val videoId: String) :
    Function1<ParametersHolder, TrackingCommander> {
    override fun invoke(params: ParametersHolder): TrackingCommander {
        val feedElement = module.provide<FeedElement>()
        val vastCommanderFactory = module.provide<VastCommanderFactory>()

        // The status is hard-coded to ACTIVE, so this factory only produces commanders for an
        // active livestream; videoId comes from the constructor.
        return vastCommanderFactory.create(
            feedElement = feedElement,
            livestreamStatus = LivestreamStatus.ACTIVE,
            videoId = videoId
        )
    }

}
