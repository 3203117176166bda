package com.zendevia.datatracking

/**
 * How a play began; [key] is the value sent as the events' "play_trigger".
 */
enum class PlayTriggerType(val key: String) {
    AUTOPLAY("autoplay"),
    CLICK_PLAY("click_to_play"),
    SWIPE_PLAY_LEFT("swipe_left"),
    SWIPE_PLAY_RIGHT("swipe_right"),
}
