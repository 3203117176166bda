package com.zendevia.uikit

import com.zendevia.common.feed.FeedElement
import com.zendevia.common.feed.Livestream
import com.zendevia.common.feed.Video
import com.zendevia.player.common.Playable

/**
 * The [Playable] of a feed element: its id, the element itself as payload (callers cast it back),
 * a video's duration (seconds) and subtitle tracks, and whether it is an ad. Equal elements give
 * equal playables, so ids match across calls.
 */
fun FeedElement.toPlayable(): Playable = Playable(
    id = id,
    payload = this,
    duration = (this as? Video)?.duration ?: 0.0,
    subtitles = videoSubtitles,
    isAdContent = elementIsAd,
)

/**
 * The [Playable] of a livestream's trailer: the trailer's id, duration and subtitles, with the
 * livestream as payload (the player tells trailer from replay by the id).
 */
fun Livestream.toTrailerPlayable(): Playable = Playable(
    id = trailer.id,
    payload = this,
    duration = trailer.duration,
    subtitles = trailer.videoSubtitles,
    isAdContent = elementIsAd,
)
