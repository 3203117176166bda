/*
 * Receives a watch timer's elapsed-time ticks and its two engagement notifications.
 */
package com.zendevia.player.common.tracking

interface VideoWatchTimerListener {
    fun onProgress(elapsedTime: Long)

    fun onEngaged(threshold: Long)

    fun onEngagedV1(threshold: Long)
}
