package com.zendevia.analyticsevents

import com.zendevia.analyticsevents.VideoInfo.VideoType
import com.zendevia.common.feed.FeedElement
import com.zendevia.common.feed.Livestream
import com.zendevia.common.feed.Video
import com.zendevia.common.feed.videoId
import com.zendevia.common.livestream.LivestreamStatus

/**
 * The [VideoInfo] of this element as shown in the given feed. Its id is the id of the video
 * record (a livestream's video id), and its type follows the livestream's state: a replay, a
 * re-broadcast recording, or live.
 */
fun FeedElement.toVideoInfo(
    embedInstanceId: String,
    feedType: String,
    channelId: String?,
    playlistId: String?,
    autoPlay: Boolean = false,
): VideoInfo = VideoInfo(
    id = videoId,
    type = videoType(),
    embedInstanceId = embedInstanceId,
    feedType = feedType,
    channelId = channelId,
    playlistId = playlistId,
    isAutoPlay = autoPlay,
)

private fun FeedElement.videoType(): VideoType = when (this) {
    is Video -> VideoType.VIDEO
    is Livestream -> when {
        status == LivestreamStatus.REPLAY -> VideoType.REPLAY
        isReStreamEvent -> VideoType.RESTREAM
        else -> VideoType.LIVESTREAM
    }
}
