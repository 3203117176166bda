/*
 * Groups the feed element, playable and ids that describe one playback.
 */
package com.zendevia.player.common.tracking

import com.zendevia.common.feed.FeedElement
import com.zendevia.common.livestream.LivestreamStatus
import com.zendevia.player.common.Playable

internal data class PlaybackContext(
    val feedElement: FeedElement,
    val playable: Playable,
    val videoId: String,
    val livestreamId: String?,
    val livestreamStatus: LivestreamStatus?
) {
    /**
     * True whenever a livestream id is present, even when the status is null.
     */
    val isLivestream: Boolean get() = livestreamId != null
}
