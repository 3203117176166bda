package com.zendevia.player.common

/**
 * ONE replays the current content when it ends; NONE lets it end.
 */
public enum class RepeatMode {
    NONE,
    ONE
}
