/*
 * Keeps the name the channel gave this viewer and renames the viewer on request. The username
 * object of a snapshot and each "username" event go to one flow. updateUsername sends
 * update_username through the controller. On an Ok reply it stores the name in
 * LivestreamUsernameStorage before returning Success. Error, timeout and no-connection replies map
 * to failures and leave storage untouched.
 */
package com.zendevia.channelconn.username

import com.google.gson.JsonObject
import com.zendevia.channelconn.ChannelListener
import com.zendevia.channelconn.ChannelReply
import com.zendevia.channelconn.LivestreamWebSocketController
import com.zendevia.channelconn.bool
import com.zendevia.channelconn.jsonOf
import com.zendevia.channelconn.latestEventFlow
import com.zendevia.channelconn.obj
import com.zendevia.channelconn.str
import kotlinx.coroutines.flow.Flow

/**
 * The name the channel gave this viewer. [isSame] tells whether it is the one asked for; when not,
 * [error] says why and [errorUsername] is the name refused.
 */
data class LivestreamUsername(
    val username: String,
    val isSame: Boolean,
    val error: String?,
    val errorUsername: String?,
)

/**
 * Failure splits an error with a cause from the timeout and no-connection cases.
 */
sealed class LivestreamUsernameUpdateResult {
    data class Success(val newUsername: String) : LivestreamUsernameUpdateResult()

    sealed class Failure : LivestreamUsernameUpdateResult() {
        object NoConnection : Failure()
        object TimeOut : Failure()
        data class UnknownError(val cause: String) : Failure()
    }
}

class LivestreamUsernameDataSource internal constructor(
    private val controller: LivestreamWebSocketController,
    private val storage: LivestreamUsernameStorage,
) : ChannelListener {
    private val usernames = latestEventFlow<LivestreamUsername>()

    val usernameEventFlow: Flow<LivestreamUsername?> = usernames

    init {
        controller.addListener(this)
    }

    /** Renames this viewer on the channel; the new name is kept for later joins. */
    suspend fun updateUsername(username: String): LivestreamUsernameUpdateResult =
        when (val reply = controller.send("update_username", jsonOf("username" to username))) {
            is ChannelReply.Ok -> {
                // A reply without a username falls back to the name asked for, so requesting "sam"
                // and getting {} back stores and returns "sam".
                val newUsername = reply.payload.str("username") ?: username
                // Stored before the result returns, so a caller that gets Success finds the new
                // name in storage.
                storage.setUsername(newUsername)
                LivestreamUsernameUpdateResult.Success(newUsername)
            }
            is ChannelReply.Error -> LivestreamUsernameUpdateResult.Failure.UnknownError(reply.cause)
            ChannelReply.TimeOut -> LivestreamUsernameUpdateResult.Failure.TimeOut
            ChannelReply.NoConnection -> LivestreamUsernameUpdateResult.Failure.NoConnection
        }

    /**
     * A snapshot without a username object emits nothing, and the flow keeps its last value.
     */
    override fun onState(state: JsonObject) {
        state.obj("username")?.let { usernames.tryEmit(it.toUsername()) }
    }

    override fun onEvent(type: String, payload: JsonObject) {
        // The event payload is the username object itself, with no wrapper.
        if (type == "username") usernames.tryEmit(payload.toUsername())
    }

    /**
     * A missing is_same reads as true, so a message carrying only a username counts as the name
     * asked for, with a null error.
     */
    private fun JsonObject.toUsername() = LivestreamUsername(
        username = str("username").orEmpty(),
        isSame = bool("is_same") ?: true,
        error = str("error"),
        errorUsername = str("error_username"),
    )
}
