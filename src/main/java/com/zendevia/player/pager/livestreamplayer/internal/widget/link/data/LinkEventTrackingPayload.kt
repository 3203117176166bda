/*
 * Holds the interaction id and prompt text for link event tracking.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.link.data

data class LinkEventTrackingPayload(
    val interactionId: String,
    val prompt: String
)
