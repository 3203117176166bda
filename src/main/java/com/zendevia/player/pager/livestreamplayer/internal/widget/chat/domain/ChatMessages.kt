/*
 * Groups a list of chat messages with optional until and since bounds.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.chat.domain

internal data class ChatMessages(
    val entries: List<ChatMessage>,
    val until: Double?,
    val since: Double?
)
