/*
 * Describes how the chat message list is shown: visibility, scrolling, expansion, auto-scroll and
 * the nested missed-messages state. The companion presets fix every flag except visibility and,
 * for two of them, the missed-messages state, so callers pick a mode instead of setting each
 * field.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.chat.presentation.messages

/**
 * UiState for [ChatMessagesView]
 */
internal data class ChatMessageViewUiState(
    val isVisible: Boolean,
    val isScrollable: Boolean,
    val isExpanded: Boolean,
    val missedMessagesViewUiState: MissedMessageViewUiState,
    val isAutoScrollable: Boolean,
    val isAutoScrollAlwaysOn: Boolean
) {
    companion object {
        /**
         * Scrolling, expansion and both auto-scroll flags are all off.
         */
        fun collapsed(
            isVisible: Boolean = true,
            missedMessagesViewUiState: MissedMessageViewUiState = MissedMessageViewUiState.empty()
        ) = ChatMessageViewUiState(
            isVisible = isVisible,
            isScrollable = false,
            isExpanded = false,
            missedMessagesViewUiState = missedMessagesViewUiState,
            isAutoScrollable = false,
            isAutoScrollAlwaysOn = false
        )

        /**
         * Same as collapsed except that scrolling and expansion are on, while both auto-scroll
         * flags stay off.
         */
        fun expanded(
            isVisible: Boolean = true,
            missedMessagesViewUiState: MissedMessageViewUiState = MissedMessageViewUiState.empty()
        ) = ChatMessageViewUiState(
            isVisible = isVisible,
            isScrollable = true,
            isExpanded = true,
            missedMessagesViewUiState = missedMessagesViewUiState,
            isAutoScrollable = false,
            isAutoScrollAlwaysOn = false
        )

        /**
         * The only preset with both auto-scroll flags on; it takes no missed-messages parameter,
         * so that state is always empty.
         */
        fun replay(
            isVisible: Boolean = true
        ) = ChatMessageViewUiState(
            isVisible = isVisible,
            isScrollable = true,
            isExpanded = true,
            missedMessagesViewUiState = MissedMessageViewUiState.empty(),
            isAutoScrollable = true,
            isAutoScrollAlwaysOn = true
        )
    }
}
