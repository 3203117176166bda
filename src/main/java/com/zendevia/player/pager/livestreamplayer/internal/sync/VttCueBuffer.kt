package com.zendevia.player.pager.livestreamplayer.internal.sync

import android.util.Log

/**
 * Buffer for VTT transcription cues, kept sorted by start time.
 */
internal class VttCueBuffer {

    companion object {
        private const val TAG = "VttCueBuffer"
    }

    private val cues = mutableListOf<VttCue>()

    /**
     * Replaces the buffer with the complete list of VTT cues.
     */
    @Synchronized
    fun setCues(newCues: List<VttCue>) {
        cues.clear()
        // Sorting matters: pollCurrentCue only inspects the front of the list.
        cues.addAll(newCues.sortedBy { it.startTimeMs })
        Log.d(TAG, "setCues: ${cues.size} cues set")
    }

    /**
     * Replaces the buffer with the latest cue starting at or before [minStartTimeMs]
     * plus all cues starting after it.
     */
    @Synchronized
    fun addCuesFrom(newCues: List<VttCue>, minStartTimeMs: Long) {
        // Only the latest cue at or before minStartTimeMs survives, as it may still be on screen;
        // e.g. minStartTimeMs=5000 with starts 1000, 4000, 6000 keeps 4000 and 6000.
        val currentCue = newCues.filter { it.startTimeMs <= minStartTimeMs }.maxByOrNull { it.startTimeMs }
        val futureCues = newCues.filter { it.startTimeMs > minStartTimeMs }
        val cuesToKeep = listOfNotNull(currentCue) + futureCues

        cues.clear()
        cues.addAll(cuesToKeep.sortedBy { it.startTimeMs })
        Log.d(TAG, "addCuesFrom: minStartTimeMs=$minStartTimeMs, currentCue=${currentCue?.startTimeMs}ms, futureCues=${futureCues.size}, total=${cues.size}")
    }

    /**
     * Clears all cues.
     */
    @Synchronized
    fun clear() {
        cues.clear()
        Log.d(TAG, "clear: buffer cleared")
    }

    /**
     * Finds the current cue to display based on PTS time,
     * removing any expired cues.
     */
    @Synchronized
    fun pollCurrentCue(currentTimeMs: Long): VttCue? {
        if (cues.isEmpty()) return null

        // Remove expired cues
        var expiredCount = 0
        while (cues.isNotEmpty()) {
            val first = cues.first()
            // End is inclusive: a cue ending exactly at currentTimeMs is still shown. Only the
            // front is pruned, so an expired cue behind a live one stays until it reaches the
            // front.
            if (first.endTimeMs < currentTimeMs) {
                cues.removeAt(0)
                expiredCount++
            } else if (first.startTimeMs <= currentTimeMs) {
                // This cue is current
                if (expiredCount > 0) {
                    Log.d(TAG, "pollCurrentCue: removed $expiredCount expired cues")
                }
                return first
            } else {
                // Next cue is in the future
                break
            }
        }

        if (expiredCount > 0) {
            Log.d(TAG, "pollCurrentCue: removed $expiredCount expired cues, no current cue")
        }
        return null
    }

    /**
     * Peeks at the current cue without removing expired cues.
     */
    @Synchronized
    fun peekCurrentCue(currentTimeMs: Long): VttCue? {
        // Scans the whole list without mutating it, so expired cues are skipped rather than
        // removed.
        return cues.firstOrNull { cue ->
            cue.endTimeMs >= currentTimeMs && cue.startTimeMs <= currentTimeMs
        }
    }

    /**
     * Returns the number of cues in the buffer.
     */
    @Synchronized
    fun size(): Int = cues.size

    /**
     * Returns true if the buffer is empty.
     */
    @Synchronized
    fun isEmpty(): Boolean = cues.isEmpty()

    /**
     * Represents a single VTT cue (transcription segment) with timing information.
     */
    data class VttCue(
        val startTimeMs: Long,
        val endTimeMs: Long,
        val text: String
    )
}
