/*
 * Whether the username can be edited and whether it is hidden; by default it is editable and
 * shown.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.username.domain

data class UsernameConfigState(
    val isEditable: Boolean = true,
    val isHidden: Boolean = false
)
