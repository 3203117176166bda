package com.zendevia.player.lifecycle

import com.zendevia.player.common.Playable
import com.zendevia.player.common.Progress

/**
 * The lifecycle events of one playable, each with the progress at the moment it happened.
 */
sealed class PlayerEvent {
    abstract val playable: Playable
    abstract val progress: Progress

    /** Playback of the content began for the first time (once per content until the start is reset). */
    data class OnStarted(override val playable: Playable, override val progress: Progress) : PlayerEvent()

    /** The media is loaded and ready to play. */
    data class OnPrepared(override val playable: Playable, override val progress: Progress) : PlayerEvent()

    data class OnPaused(override val playable: Playable, override val progress: Progress) : PlayerEvent()

    /** Playback went on after a pause, a stall or a loop, once it had started. */
    data class OnResumed(override val playable: Playable, override val progress: Progress) : PlayerEvent()

    data class OnBuffering(override val playable: Playable, override val progress: Progress) : PlayerEvent()

    /** The player holds no media any more (stopped or failed). */
    data class OnIdle(override val playable: Playable, override val progress: Progress) : PlayerEvent()

    /** With [com.zendevia.player.common.RepeatMode.ONE], the content started over. */
    data class OnRepeat(override val playable: Playable, override val progress: Progress) : PlayerEvent()

    /** One pass through the content finished. */
    data class OnEnded(override val playable: Playable, override val progress: Progress) : PlayerEvent()

    data class OnError(
        override val playable: Playable,
        override val progress: Progress,
        val playerError: Throwable,
    ) : PlayerEvent()

    data class OnSeek(override val playable: Playable, override val progress: Progress) : PlayerEvent()

    data class OnVideoSizeChanged(
        override val playable: Playable,
        override val progress: Progress,
        val width: Int,
        val height: Int,
    ) : PlayerEvent()

    /** Sent about once a second while playing. */
    data class OnPlaybackProgressChanged(
        override val playable: Playable,
        override val progress: Progress,
        val isMuted: Boolean,
    ) : PlayerEvent()

    /** A point of the content reached, each once per pass. */
    sealed class OnProgress : PlayerEvent() {
        /** 25 %. */
        data class OnFirstQuartile(override val playable: Playable, override val progress: Progress) : OnProgress()

        /** 50 %. */
        data class OnSecondQuartile(override val playable: Playable, override val progress: Progress) : OnProgress()

        /** 75 %. */
        data class OnThirdQuartile(override val playable: Playable, override val progress: Progress) : OnProgress()

        /** 90 %. */
        data class OnLast90PercentOfTheVideo(
            override val playable: Playable,
            override val progress: Progress,
        ) : OnProgress()
    }
}
