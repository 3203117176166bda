/*
 * Actions the link widget can emit; opening a possibly null URL is the only one.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.link.presentation

internal sealed interface LinkAction {
	data class OpenUrl(val url: String?) : LinkAction
}
