/*
 * Converts player lifecycle events into playback tracking events. The single extension function
 * switches on the event's runtime type, builds the matching tracking event, and copies the event's
 * playable and the optional playId into it.
 */
package com.zendevia.player.common.videoPlayer

import com.zendevia.datatracking.TrackingEvent.PlaybackEvent
import com.zendevia.datatracking.TrackingEvent.PlaybackEvent.OnPlaybackProgress
import com.zendevia.datatracking.TrackingEvent.PlaybackEvent.OnPlaybackQuartile
import com.zendevia.datatracking.TrackingEvent.PlaybackEvent.OnVideoStartedPlaying
import com.zendevia.datatracking.TrackingEvent.PlaybackEvent.PlaybackEnded
import com.zendevia.player.lifecycle.PlayerEvent
import com.zendevia.player.lifecycle.PlayerEvent.OnEnded
import com.zendevia.player.lifecycle.PlayerEvent.OnPlaybackProgressChanged
import com.zendevia.player.lifecycle.PlayerEvent.OnProgress.OnFirstQuartile
import com.zendevia.player.lifecycle.PlayerEvent.OnProgress.OnLast90PercentOfTheVideo
import com.zendevia.player.lifecycle.PlayerEvent.OnProgress.OnSecondQuartile
import com.zendevia.player.lifecycle.PlayerEvent.OnProgress.OnThirdQuartile
import com.zendevia.player.lifecycle.PlayerEvent.OnStarted

/**
 * Four milestone events (first, second and third quartile, and last 90 percent) all become
 * OnPlaybackQuartile, each passing the original event as progress. OnEnded reports
 * progress.current as durationInSec, and OnPlaybackProgressChanged also forwards isMuted. Any
 * other event type falls to else and returns null, so callers must handle a null result. When
 * playId is omitted it defaults to null and is passed on as null.
 */
fun PlayerEvent.toTrackingEvent(playId: String? = null): PlaybackEvent? =
    when (this) {
        is OnStarted -> OnVideoStartedPlaying(
            playable = playable,
            playId = playId
        )
        is OnEnded -> PlaybackEnded(
            videoDataModel = playable,
            playId = playId,
            durationInSec = progress.current
        )
        is OnPlaybackProgressChanged -> OnPlaybackProgress(
            videoDataModel = playable,
            playId = playId,
            progress = progress,
            isMuted = isMuted
        )
        is OnFirstQuartile -> OnPlaybackQuartile(
            videoDataModel = playable,
            playId = playId,
            progress = this
        )
        is OnSecondQuartile -> OnPlaybackQuartile(
            videoDataModel = playable,
            playId = playId,
            progress = this
        )
        is OnThirdQuartile -> OnPlaybackQuartile(
            videoDataModel = playable,
            playId = playId,
            progress = this
        )
        is OnLast90PercentOfTheVideo -> OnPlaybackQuartile(
            videoDataModel = playable,
            playId = playId,
            progress = this
        )
        else -> null
    }
