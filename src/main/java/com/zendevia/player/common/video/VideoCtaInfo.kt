package com.zendevia.player.common.video

import com.zendevia.analyticsevents.VideoInfo

/**
 * Data class for storing info related to Call to Action click events.
 *
 * @property videoId the id of a video that the event relates to
 * @property label CTA label
 * @property actionUrl CTA action URL
 * @property actionType CTA action type
 * @property videoInfo video info tied to the event
 */
public data class VideoCtaInfo(
    val videoId: String,
    val label: String,
    val actionUrl: String,
    val actionType: String,
    val videoInfo: VideoInfo,
)
