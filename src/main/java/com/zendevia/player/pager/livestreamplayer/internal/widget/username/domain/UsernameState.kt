/*
 * Current username, null if none, plus whether it came through an update.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.username.domain

data class UsernameState(
    val username: String? = null,
    val isCustomize: Boolean = false
)
