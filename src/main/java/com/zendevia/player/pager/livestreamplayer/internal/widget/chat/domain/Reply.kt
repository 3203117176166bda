/*
 * Refers to another message by id, carrying its text and username.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.chat.domain

data class Reply(
    val messageId: String,
    val text: String,
    val username: String
)
