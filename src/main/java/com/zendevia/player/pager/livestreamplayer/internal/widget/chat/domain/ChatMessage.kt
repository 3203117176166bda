/*
 * Holds one chat entry with its sender, user type, text, optional reply, and its elapsed-time
 * position.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.chat.domain

data class ChatMessage(
    val id: String,
    val elapsedTime: Double,
    val username: String,
    val userType: ChatUserType,
    val messageText: String,
    val reply: Reply? = null,
    val privateThreadOwnerId: String? = null,
    val insertedAt: String? = null
) {
    /**
     * Returns elapsedTime unchanged, so both names read the same value.
     */
    val elapsedTimeSeconds: Double
        get() = elapsedTime
}
