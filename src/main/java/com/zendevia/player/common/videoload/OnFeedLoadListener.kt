/*
 * Defines a single-method callback that receives the video list of a reported feed load.
 */
package com.zendevia.player.common.videoload

import com.zendevia.analyticsevents.VideoInfo

fun interface OnFeedLoadListener {
    fun onFeedLoad(videos: List<VideoInfo>)
}
