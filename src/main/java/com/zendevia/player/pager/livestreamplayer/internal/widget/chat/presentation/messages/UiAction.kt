/*
 * Actions for the chat message list: scroll to end, expand or collapse.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.chat.presentation.messages

sealed interface UiAction {
    data class ScrollToEnd(val numberOfMessages: Int) : UiAction
    object Expand : UiAction
    object Collapse : UiAction
}
