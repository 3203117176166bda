package com.zendevia.common.player

/**
 * What the pager does after the last element of the feed has finished: [LOOP] restarts the
 * playlist from its first element, [STOP] closes the player.
 */
enum class FeedCompleteAction {
    LOOP,
    STOP,
}
