package com.zendevia.player.pager.livestreamplayer.internal.widget.chat.presentation.emoji

/**
 * Represents the UI state of the [EmojisView].
 */
internal data class EmojisUiState(
    val isVisible: Boolean = false
)
