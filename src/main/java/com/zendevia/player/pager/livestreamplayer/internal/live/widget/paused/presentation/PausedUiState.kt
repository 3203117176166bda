package com.zendevia.player.pager.livestreamplayer.internal.live.widget.paused.presentation

/**
 * @suppress
 */
internal data class PausedUiState(
    val isPausedVisible: Boolean = false
)
