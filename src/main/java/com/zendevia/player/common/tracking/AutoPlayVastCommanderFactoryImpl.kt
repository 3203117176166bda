/*
 * Builds an AutoPlayTrackingCommander by packing a feed element into a PlaybackContext. The
 * livestream id and status are filled only when the element is a Livestream and are otherwise
 * null, which leaves out the commander's livestream payload fields. Each call returns a new
 * commander with its own play id, while all of them share one TrackingConfig.
 */
package com.zendevia.player.common.tracking

import com.zendevia.common.feed.FeedElement
import com.zendevia.common.feed.Livestream
import com.zendevia.common.feed.videoId
import com.zendevia.uikit.toPlayable

internal class AutoPlayVastCommanderFactoryImpl(private val tracking: TrackingConfig) : AutoPlayVastCommanderFactory {
    override fun createAutoPlayCommander(feedElement: FeedElement): AutoPlayTrackingCommander {

        val playable = feedElement.toPlayable()
        val livestreamId = if (feedElement is Livestream) feedElement.id else null
        val livestreamStatus = if (feedElement is Livestream) feedElement.status else null
        val context = PlaybackContext(
            feedElement = feedElement,
            playable = playable,
            videoId = feedElement.videoId,
            livestreamId = livestreamId,
            livestreamStatus = livestreamStatus,
        )

        return AutoPlayTrackingCommander(
            context = context,
            tracking = tracking,
        )
    }
}
