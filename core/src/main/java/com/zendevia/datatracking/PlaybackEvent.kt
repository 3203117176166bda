package com.zendevia.datatracking

import com.zendevia.player.common.Playable
import com.zendevia.player.lifecycle.PlayerEvent

/**
 * Playback of one play, sent by the tracking commanders. A sent [PlaybackEnded] marks the
 * playable as played through: later plays of it count as repeats.
 */
sealed class PlaybackEvent : VisitorEvent() {

    override val type: String get() = "playback"

    // Supertypes below are written in full: inside this class the inherited
    // TrackingEvent.PlaybackEvent would shadow the plain name.

    class OnVideoStartedPlaying(override val playable: Playable, override val playId: String) : com.zendevia.datatracking.PlaybackEvent()

    class OnPlaybackProgress(
        override val playable: Playable,
        override val playId: String,
        val elapsedTime: Long,
    ) : com.zendevia.datatracking.PlaybackEvent() {
        override fun properties(): Map<String, Any?> = mapOf("elapsed_ms" to elapsedTime)
    }

    class OnPlaybackQuartile(
        override val playable: Playable,
        override val playId: String,
        val progress: PlayerEvent.OnProgress,
    ) : com.zendevia.datatracking.PlaybackEvent() {
        override fun properties(): Map<String, Any?> =
            mapOf("quartile" to progress.quartileName(), "position" to progress.progress.current)
    }

    class OnVideoPaused(override val playable: Playable, override val playId: String) : com.zendevia.datatracking.PlaybackEvent()

    class OnVideoResumed(override val playable: Playable, override val playId: String) : com.zendevia.datatracking.PlaybackEvent()

    class PlaybackEnded(
        override val playable: Playable,
        override val playId: String,
        val durationMs: Long,
    ) : com.zendevia.datatracking.PlaybackEvent() {
        override fun properties(): Map<String, Any?> = mapOf("position" to durationMs)
    }
}
