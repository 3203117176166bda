package com.zendevia.player.listeners

import com.zendevia.player.common.Progress

/**
 * Receives the playback position periodically while a player plays, and after seeks.
 */
fun interface ProgressListener {
    fun onProgressChanged(progress: Progress)
}
