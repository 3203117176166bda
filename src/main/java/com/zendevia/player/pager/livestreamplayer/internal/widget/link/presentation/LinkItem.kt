/*
 * Holds one link's identifier, displayed prompt and target URL, each optional and null by default.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.link.presentation

internal data class LinkItem(
	val id: String? = null,
	val prompt: String? = null,
	val url: String? = null,
)
