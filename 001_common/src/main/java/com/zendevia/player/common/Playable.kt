package com.zendevia.player.common

/**
 * One piece of content handed to a player. [payload] is the model it was made from (a
 * FeedElement or a Streamable), kept as is so callers can cast it back; [id] is stable across
 * conversions of the same content, [duration] is in seconds.
 */
public data class Playable(
    val id: String,
    val payload: Any,
    val duration: Double = 0.0,
    val autoplay: Boolean = false,
    private val isAdContent: Boolean = false,
) {
    public fun isAd(): Boolean = isAdContent
}
