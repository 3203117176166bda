package com.zendevia.player.pager.livestreamplayer.internal.sync

/**
 * Transcription event for synchronized display with video playback.
 */
internal data class SyncTranscriptionEvent(
    override val timestamp: SyncTimestamp,
    /** The transcription text */
    val text: String,
    /** Start PTS time in milliseconds */
    val startPtsMs: Long,
    /** Duration in milliseconds */
    val durationMs: Long
) : SyncableEvent {
    /**
     * Body property, so it is always TRANSCRIPTION and left out of the generated equals, hashCode
     * and toString.
     */
    override val eventType: SyncEventType = SyncEventType.TRANSCRIPTION
}
