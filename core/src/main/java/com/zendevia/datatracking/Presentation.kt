package com.zendevia.datatracking

/**
 * How the player was presented to the viewer (a shared link opens it directly); [key] is sent with
 * every event.
 */
enum class Presentation(val key: String) {
    SHARE("share"),
}
