package com.zendevia.player.common

/**
 * Playback progress in milliseconds: the position, the duration and the buffered position.
 */
public data class Progress(
    val current: Long,
    val max: Long,
    val buffer: Long,
)
