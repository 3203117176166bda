package com.zendevia.common.player

/**
 * Direction in which the player pager moves from one feed element to the next.
 */
enum class ScrollingOrientation {
    HORIZONTAL,
    VERTICAL,
}
