package com.zendevia.common.player

/**
 * Where the share button is shown: in the more (option) menu, or on the player itself.
 */
enum class ShareButtonPosition {
    MORE_MENU,
    PLAYER,
}
