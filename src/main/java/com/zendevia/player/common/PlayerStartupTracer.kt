package com.zendevia.player.common

import android.os.SystemClock
import android.util.Log

/**
 * Tracks elapsed time from the moment a feed item is clicked.
 *
 * How to read output:
 *  - Filter logcat by "FwPlayerStartup"
 */
object PlayerStartupTracer {

    private const val TAG = "FwPlayerStartup"

    /**
     * Volatile makes a click marked on one thread visible to log calls on another.
     */
    @Volatile
    private var clickTime: Long = 0L

    /**
     * Call when a feed item is clicked.
     * Resets the anchor so each new click starts a fresh measurement.
     */
    fun markClickTime() {
        clickTime = SystemClock.elapsedRealtime()
        Log.d(TAG, "[T=0] Feed item clicked")
    }

    /**
     * Logs elapsed milliseconds since [markClickTime] with a human-readable label.
     * No-op if [markClickTime] has not been called yet or the anchor was reset.
     */
    fun log(segment: String) {
        // Zero is the unset sentinel.
        if (clickTime == 0L) return
        // elapsedRealtime is monotonic. For example, a click at 10000 and a log at 10350 prints
        // +350ms.
        val elapsed = SystemClock.elapsedRealtime() - clickTime
        Log.d(TAG, "[+${elapsed}ms] $segment")
    }

    /** Resets the anchor. */
    fun reset() {
        clickTime = 0L
    }
}
