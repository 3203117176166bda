/*
 * Immutable value pairing a transcription text with its duration and startPts.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.transcription.domain

internal data class TranscriptionMessage(
    val text: String,
    val duration: Long,
    val startPts: Long
)
