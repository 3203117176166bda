package com.zendevia.livestream

/**
 * What a livestream player is doing, as its listeners hear it.
 */
sealed class LivestreamState {
    /** The stream plays. */
    object Streaming : LivestreamState() {
        override fun toString() = "Streaming"
    }

    /** Playback stopped while the stream has not ended (it stalled, e.g. the host paused it). */
    object Paused : LivestreamState() {
        override fun toString() = "Paused"
    }

    /** The stream ended, or the viewer left it. */
    object Ended : LivestreamState() {
        override fun toString() = "Ended"
    }

    /** The stream could not be played. */
    data class Failed(val cause: Throwable?) : LivestreamState()
}

fun interface LivestreamStateListener {
    fun onLivestreamEvent(state: LivestreamState, livestreamId: String)
}

interface LivestreamStateObservable {
    fun addLivestreamStateListener(listener: LivestreamStateListener)
}

/**
 * Receives the video timestamp of each subtitle cue of a live stream.
 */
fun interface LivestreamCueListener {
    fun onCue(videoTimestampMs: Long)
}
