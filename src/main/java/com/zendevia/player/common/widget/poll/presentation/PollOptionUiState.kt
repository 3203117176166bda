/*
 * Holds one option row's label, its selected flag and its vote count.
 */
package com.zendevia.player.common.widget.poll.presentation

internal data class PollOptionUiState(
    val text: String,
    val isSelected: Boolean = false,
    val tally: Int = 0
)
