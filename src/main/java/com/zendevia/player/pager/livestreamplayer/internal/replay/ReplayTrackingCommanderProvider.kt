/*
 * Creates the tracking commander for a replayed video. It asks the module for a
 * VastCommanderFactory and hands it the current feed element, the fixed REPLAY status and the
 * video id captured at construction.
 */
package com.zendevia.player.pager.livestreamplayer.internal.replay

import com.zendevia.common.feed.FeedElement
import com.zendevia.common.livestream.LivestreamStatus
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.module.DiModule
import com.zendevia.player.common.tracking.TrackingCommander
import com.zendevia.player.common.tracking.VastCommanderFactory

internal class ReplayTrackingCommanderProvider(
    private val module: DiModule,
    private val videoId: String
) : (ParametersHolder) -> TrackingCommander {

    override fun invoke(parametersHolder: ParametersHolder): TrackingCommander {
        // The feed element is resolved before the factory
        val feedElement = module.provide<FeedElement>(
            createKey("", FeedElement::class.java),
            ParametersHolder()
        )
        // The factory always receives LivestreamStatus.REPLAY, whatever the feed element holds.
        // The incoming parameters are never consulted.
        return module.provide<VastCommanderFactory>(
            createKey("", VastCommanderFactory::class.java),
            ParametersHolder()
        ).create(
            feedElement = feedElement,
            livestreamStatus = LivestreamStatus.REPLAY,
            videoId = videoId
        )
    }
}
