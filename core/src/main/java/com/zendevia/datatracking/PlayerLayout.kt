package com.zendevia.datatracking

/**
 * The layout of the player that sent an event; [key] is sent with every event.
 */
enum class PlayerLayout(val key: String) {
    FULLSCREEN("fullscreen"),
}
