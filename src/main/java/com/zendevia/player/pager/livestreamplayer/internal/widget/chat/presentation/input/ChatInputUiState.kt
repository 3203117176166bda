/*
 * Immutable chat input state; defaults to visible with no username.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.chat.presentation.input

data class ChatInputUiState(
    val isVisible: Boolean = true,
    val username: String? = null,
)
