package com.zendevia.viewoptions

import com.zendevia.common.ad.InVideoPagerAdSettings

/**
 * Story block (in-feed player) behaviour that the full-screen player follows when opened from one.
 */
data class StoryBlockOption(
    val enableAutoPlay: Boolean = true,
    val enableAutoPause: Boolean = true,
    val enableVerticalSwipe: Boolean = true,
    val manuallyHandleAppearance: Boolean = false,
    val showFullScreenIcon: Boolean = true,
    val isSmallSizeInCompact: Boolean = false,
)

/**
 * Call-to-action buttons: with [handleClickInSdk] the player opens the button's url itself after
 * telling the host app.
 */
data class CtaOption(
    val handleClickInSdk: Boolean = true,
)

/**
 * The option groups below configure the host app's feed views; the player keeps them unchanged so
 * that a player opened from a feed passes them on.
 */
class LayoutOption

class TitleOption

class ChatOption

/**
 * Ads in the player's pager: placed as [inVideoPagerAdSettings] says, none when it is null (the
 * default).
 */
data class AdOption(
    val inVideoPagerAdSettings: InVideoPagerAdSettings? = null,
)

class PlayerDeckOption
