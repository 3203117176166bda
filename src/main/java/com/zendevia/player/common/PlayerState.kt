package com.zendevia.player.common

/**
 * The state a player reports to its state listeners with every player event.
 */
public sealed class PlayerState {
    public object Prepared : PlayerState()

    public data class Playing(val isPlaying: Boolean) : PlayerState()

    /**
     * [currentPosition] is the position in milliseconds at which playback paused.
     */
    public data class Paused(val currentPosition: Long) : PlayerState()

    public object Ended : PlayerState()
}
