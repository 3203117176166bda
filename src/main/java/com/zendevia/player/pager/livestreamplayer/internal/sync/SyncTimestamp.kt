package com.zendevia.player.pager.livestreamplayer.internal.sync

/**
 * Timestamp types for event synchronization.
 */
internal sealed class SyncTimestamp {
    /**
     * The livestream progress time in milliseconds when the event should appear.
     */
    abstract val elapsedTimeMs: Long
    abstract val isImmediate: Boolean

    /**
     * Presentation timestamp based time, relative to a base PTS.
     * Negative differences are clamped to 0.
     */
    data class PtsTime(val startPtsMs: Long, val basePtsMs: Long) : SyncTimestamp() {
        /**
         * Example: startPtsMs 12000 and basePtsMs 10000 give 2000; a start before the base gives
         * 0, so the event is due at once.
         */
        override val elapsedTimeMs = (startPtsMs - basePtsMs).coerceAtLeast(0L)
        override var isImmediate = false
            private set
    }

    /**
     * Elapsed time given directly in milliseconds of stream progress.
     */
    data class ElapsedTime(override val elapsedTimeMs: Long) : SyncTimestamp() {
        override var isImmediate = false
            private set
    }

    /**
     * Event to be shown immediately, placed at the stream progress at which it was received.
     */
    data class Immediate(val receivedAtProgressMs: Long) : SyncTimestamp() {
        /**
         * Keyed at the receive progress, so any poll at or past that progress releases it.
         */
        override val elapsedTimeMs: Long = receivedAtProgressMs
        override val isImmediate = true
    }
}
