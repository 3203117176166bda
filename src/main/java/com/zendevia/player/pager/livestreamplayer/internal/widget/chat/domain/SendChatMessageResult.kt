package com.zendevia.player.pager.livestreamplayer.internal.widget.chat.domain

/**
 * What sending one chat message came to: an empty text is refused before anything is sent, and a
 * send the connection could not deliver is a connection error.
 */
internal sealed interface SendChatMessageResult {
    object Success : SendChatMessageResult

    sealed interface Failed : SendChatMessageResult {
        object EmptyChatMessageError : Failed
        object ConnectionError : Failed
    }
}
