package com.zendevia.player.player.exo

import com.zendevia.common.feed.Livestream
import com.zendevia.common.feed.Video
import com.zendevia.common.video.VideoSubtitle
import com.zendevia.player.common.Playable

/**
 * The address of a playable's media, read from the model it was made from: a video's playback
 * URL; for a livestream, its trailer's when the playable is the trailer, else its replay's.
 * Null when the model has none.
 */
internal fun Playable.mediaUri(): String? = when (val model = payload) {
    is Video -> model.playbackUrl
    is Livestream -> if (id == model.trailer.id) {
        model.trailer.playbackUrl
    } else {
        model.replay?.replayUrl?.takeIf { it.isNotBlank() } ?: model.trailer.playbackUrl
    }
    else -> null
}?.takeIf { it.isNotBlank() }

/**
 * The WebVTT subtitle tracks of a playable, one per locale.
 */
internal fun Playable.subtitleTracks(): List<VideoSubtitle> = when (val model = payload) {
    is Video -> model.videoSubtitles
    is Livestream -> if (id == model.trailer.id) model.trailer.videoSubtitles else model.videoSubtitles
    else -> emptyList()
}
