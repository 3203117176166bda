/*
 * Declares the single entry point for announcing a list of loaded feed videos.
 */
package com.zendevia.player.common.videoload

import com.zendevia.analyticsevents.VideoInfo

interface FeedLoadReporter {
    fun report(videos: List<VideoInfo>)
}
