package com.zendevia.player.common

import com.zendevia.common.video.VideoSubtitle

/**
 * One piece of content handed to a player. [payload] is the model it was made from (a
 * FeedElement or a Streamable), kept as is so callers can cast it back; [id] is stable across
 * conversions of the same content, [duration] is in seconds, [subtitles] are the model's tracks.
 */
public data class Playable(
    val id: String,
    val payload: Any,
    val duration: Double = 0.0,
    val autoplay: Boolean = false,
    val subtitles: List<VideoSubtitle> = emptyList(),
    private val isAdContent: Boolean = false,
) {
    public fun isAd(): Boolean = isAdContent
}
