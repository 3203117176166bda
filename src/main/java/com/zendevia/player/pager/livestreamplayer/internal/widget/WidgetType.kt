package com.zendevia.player.pager.livestreamplayer.internal.widget

/**
 * The kind of interactive widget a host callback comes from.
 */
enum class WidgetType {
    GIVEAWAY,
    TRIVIA_GIVEAWAY,
}
