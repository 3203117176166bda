/*
 * Sends a video-engaged analytics event to the host app on behalf of a LiveViewModel.
 */
package com.zendevia.player.pager.livestreamplayer.internal.live

import com.zendevia.analyticsevents.player.VideoEngagedEvent
import com.zendevia.common.feed.Streamable

fun LiveViewModel.reportVideoEngaged() {
    // Status comes from the feed repository by streamable id; the cast throws unless that element
    // is a Streamable.
    hostAppAnalyticsReporter.report(
        VideoEngagedEvent(
            videoInfo = videoInfo,
            livestreamStatus = (playerFeedElementRepository.getFeedElementById(streamable.id) as Streamable)
                .status
        )
    )
}
