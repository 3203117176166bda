/*
 * Immutable state for the missed-messages indicator, holding its visibility and count; empty()
 * gives a hidden indicator with zero messages.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.chat.presentation.messages

data class MissedMessageViewUiState(val isVisible: Boolean, val numberOfMissedMessages: Int) {
    companion object {
        fun empty() = MissedMessageViewUiState(
            isVisible = false,
            numberOfMissedMessages = 0
        )
    }
}
