package com.zendevia.datatracking

/**
 * The part of the app the player runs in; [key] is sent with every event.
 */
enum class AppContextType(val key: String) {
    VIDEO_DETAIL_PLAYER("video_detail_player"),
}
