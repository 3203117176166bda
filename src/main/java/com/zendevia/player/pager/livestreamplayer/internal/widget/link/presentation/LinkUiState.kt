/*
 * Holds the link widget's state: two flags, both false by default, and the links to show, empty by
 * default.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.link.presentation

internal data class LinkUiState(
	val isActive: Boolean = false,
	val isClear: Boolean = false,
	val links: List<LinkItem> = emptyList(),
)
