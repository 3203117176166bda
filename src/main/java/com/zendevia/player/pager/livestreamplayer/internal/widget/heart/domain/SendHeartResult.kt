/*
 * Models sending a heart as success or failure with optional cause.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.heart.domain

internal sealed interface SendHeartResult {
    object Success : SendHeartResult
    data class Failed(val cause: String?) : SendHeartResult
}
