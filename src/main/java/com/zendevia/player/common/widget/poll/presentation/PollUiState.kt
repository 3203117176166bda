package com.zendevia.player.common.widget.poll.presentation

/**
 * Represents the state of a poll
 *
 * @param id poll id
 * @param isVisible determines if a poll is showed
 * @param isTally determines if a poll is tally
 * @param prompt poll prompt
 * @param options collection of options
 * @param total total votes
 * @param isCollapsed determines if a poll is collapsed
 */
internal data class PollUiState(
    val id: String = "",
    val isVisible: Boolean = false,
    val isTally: Boolean = false,
    val prompt: String? = null,
    val options: List<PollOptionUiState> = emptyList(),
    val total: Int = 0,
    val isCollapsed: Boolean = false
)
