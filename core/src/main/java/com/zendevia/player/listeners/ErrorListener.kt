package com.zendevia.player.listeners

import com.zendevia.player.common.Playable

/**
 * Receives playback failures (source not found, unsupported media, decoder failures, ...).
 */
fun interface ErrorListener {
    fun onError(playable: Playable, error: Throwable)
}
