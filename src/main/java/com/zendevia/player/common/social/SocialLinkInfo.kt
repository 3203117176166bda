package com.zendevia.player.common.social

import com.zendevia.analyticsevents.VideoInfo

/**
 * Holds relevant information about a clicked social link.
 */
public data class SocialLinkInfo(
    /**
     * The unique id of the video.
     */
    public val videoId: String,

    /**
     * The URL of the social link that was clicked.
     */
    public val url: String,

    /**
     * The username associated with the link, if available.
     */
    public val username: String?,

    /**
     * The platform in which the link was launched.
     */
    public val platform: SocialPlatform,

    /**
     * The relevant [VideoInfo] for the video.
     */
    public val videoInfo: VideoInfo,
)
