/*
 * Outcome of a username update: Success, or Failed with a text cause.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.username.domain

internal sealed interface UpdateUsernameResult {
    object Success : UpdateUsernameResult
    data class Failed(
        val cause: String
    ) : UpdateUsernameResult
}
