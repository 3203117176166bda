package com.zendevia.player.listeners

/**
 * Receives the text of the subtitle cue now shown; an empty string means no cue is shown.
 */
fun interface SubtitleListener {
    fun onSubtitleChanged(cueText: String)
}
