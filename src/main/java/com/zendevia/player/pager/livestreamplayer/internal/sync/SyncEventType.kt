/*
 * Lists the chat, interactive and transcription event kinds that the sync event wrappers record in
 * their eventType field.
 */
package com.zendevia.player.pager.livestreamplayer.internal.sync

internal enum class SyncEventType {
    // Chat related
    CHAT_MESSAGE,
    CHAT_DELETE_MESSAGE,
    CHAT_UNDELETE_MESSAGE,
    CHAT_PINNED_MESSAGE,
    CHAT_UNPINNED_MESSAGE,
    CHAT_RESET,

    // Interactive events
    POLL,
    QUESTION,
    GIVEAWAY,
    LINK,
    TRIVIA_GIVEAWAY,
    PRODUCT,
    PRODUCT_SOLD_OUT,

    // Transcription
    TRANSCRIPTION,
}
