package com.zendevia.common.livestream

import java.io.Serializable

/**
 * A chat message of a livestream. [elapsedTime] is in seconds from the stream start and orders
 * the messages; [privateThreadOwnerId] is set for messages of a private thread.
 */
data class LivestreamChatMessage(
    val id: String,
    val elapsedTime: Double,
    val insertedAt: String,
    val username: String,
    val userType: String,
    val text: String,
    val reply: Reply? = null,
    val privateThreadOwnerId: String? = null,
) : Serializable

/**
 * The message a chat message answers.
 */
data class Reply(
    val messageId: String,
    val text: String,
    val username: String,
) : Serializable

/**
 * A moderator's change to the chat.
 */
sealed class LivestreamMessageModerator {

    data class ChatDeleteMessage(val id: String) : LivestreamMessageModerator()

    data class ChatUnDeleteMessage(
        val id: String,
        val elapsedTime: Double,
        val username: String,
        val userType: String,
        val text: String,
    ) : LivestreamMessageModerator()
}
