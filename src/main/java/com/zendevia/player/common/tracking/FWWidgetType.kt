/*
 * Enum with three constants and no properties or methods.
 */
package com.zendevia.player.common.tracking

internal enum class FWWidgetType {
    FEED,
    DETAIL,
    STORYBLOCK
}
