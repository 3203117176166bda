/*
 * Builds a TrackingCommander for a feed element by wrapping it in a PlaybackContext with its
 * playable, video id, livestream id and status. create accepts any feed element. createForTrailer
 * requires a Livestream and uses its trailer playable. Both pass the same injected timer, tracking
 * config, player dependencies, time helper and share tracker to each commander they build.
 */
package com.zendevia.player.common.tracking

import com.zendevia.common.feed.FeedElement
import com.zendevia.common.feed.Livestream
import com.zendevia.common.livestream.LivestreamStatus
import com.zendevia.common.util.TimeHelper
import com.zendevia.uikit.toPlayable
import com.zendevia.uikit.toTrailerPlayable

internal class VastCommanderFactoryImpl(
    private val videoWatchTimer: VideoWatchTimer,
    private val tracking: TrackingConfig,
    private val player: PlayerDependencies,
    private val timeHelper: TimeHelper,
    private val shareTracker: ShareTracker,
) : VastCommanderFactory {
    override fun create(
        feedElement: FeedElement,
        livestreamStatus: LivestreamStatus?,
        videoId: String,
    ): TrackingCommander {
        val playable = feedElement.toPlayable()
        // Null unless the element is a Livestream.
        val livestreamId = (feedElement as? Livestream)?.id

        val playbackContext =
            PlaybackContext(
                feedElement = feedElement,
                playable = playable,
                videoId = videoId,
                livestreamId = livestreamId,
                livestreamStatus = livestreamStatus,
            )

        // Every commander from this factory shares one VideoWatchTimer instance, so they share its
        // timer state.
        return TrackingCommander(
            videoWatchTimer,
            playbackContext,
            tracking,
            player,
            timeHelper,
            shareTracker,
        )
    }

    override fun createForTrailer(
        feedElement: FeedElement,
        livestreamStatus: LivestreamStatus?,
        videoId: String,
    ): TrackingCommander {
        // Any element that is not a Livestream makes this cast throw ClassCastException.
        val feedElement = feedElement as Livestream
        val playable = feedElement.toTrailerPlayable()
        // Never null here, because the cast above guarantees a Livestream.
        val livestreamId = feedElement.id

        val playbackContext =
            PlaybackContext(
                feedElement = feedElement,
                playable = playable,
                videoId = videoId,
                livestreamId = livestreamId,
                livestreamStatus = livestreamStatus,
            )

        return TrackingCommander(
            videoWatchTimer,
            playbackContext,
            tracking,
            player,
            timeHelper,
            shareTracker,
        )
    }
}
