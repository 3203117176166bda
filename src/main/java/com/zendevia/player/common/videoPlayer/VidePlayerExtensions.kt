package com.zendevia.player.common.videoPlayer

import com.zendevia.datatracking.TrackingEvent.PlaybackEvent
import com.zendevia.datatracking.TrackingEvent.PlaybackEvent.OnPlaybackProgress
import com.zendevia.datatracking.TrackingEvent.PlaybackEvent.OnPlaybackQuartile
import com.zendevia.datatracking.TrackingEvent.PlaybackEvent.OnVideoStartedPlaying
import com.zendevia.datatracking.TrackingEvent.PlaybackEvent.PlaybackEnded
import com.zendevia.player.lifecycle.PlayerEvent
import com.zendevia.player.lifecycle.PlayerEvent.OnProgress

/**
 * Maps internal player events to tracking player events.
 */
internal fun PlayerEvent.toTrackingEvent(): PlaybackEvent? = when (this) {
    is PlayerEvent.OnStarted -> OnVideoStartedPlaying(playable)
    is PlayerEvent.OnEnded -> PlaybackEnded(playable, progress.current)
    is PlayerEvent.OnPlaybackProgressChanged -> OnPlaybackProgress(
        playable,
        progress,
        isMuted,
    )

    is PlayerEvent.OnProgress.OnFirstQuartile,
    is PlayerEvent.OnProgress.OnSecondQuartile,
    is PlayerEvent.OnProgress.OnThirdQuartile,
    is PlayerEvent.OnProgress.OnLast90PercentOfTheVideo,
        -> OnPlaybackQuartile(playable, this as OnProgress)

    else -> null
}
