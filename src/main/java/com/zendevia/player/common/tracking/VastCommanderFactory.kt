/*
 * Creates a TrackingCommander from a feed element, an optional livestream status and a video id,
 * with a separate entry point for trailer playback.
 */
package com.zendevia.player.common.tracking

import com.zendevia.common.feed.FeedElement
import com.zendevia.common.livestream.LivestreamStatus

internal interface VastCommanderFactory {
    fun create(
        feedElement: FeedElement,
        livestreamStatus: LivestreamStatus?,
        videoId: String,
    ): TrackingCommander

    fun createForTrailer(
        feedElement: FeedElement,
        livestreamStatus: LivestreamStatus?,
        videoId: String,
    ): TrackingCommander
}
