package com.zendevia.player.common

/**
 * How the player activity is started; carried in its intent.
 */
public enum class PlayerLaunchMode {
    DEFAULT
}
