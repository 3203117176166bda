/*
 * Holds the heart count's enabled flag and the displayed total.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.heart.presentation

internal data class HeartViewUiState(
    val enabledHeartCount: Boolean = false,
    val totalHeartCount: Int = 0
)
