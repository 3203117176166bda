/*
 * Maps each buffer profile to the four durations, in milliseconds, that DefaultLoadControl takes:
 * minimum and maximum buffer, and how much must be buffered to start and to restart after a stall.
 * REGULAR keeps ExoPlayer's defaults.
 */
package com.zendevia.player.player.exo

import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.LoadControl

/**
 * How much media a player keeps buffered: regular pages, long videos, and light muted previews.
 */
internal enum class BufferProfile(
    private val minBufferMs: Int,
    private val maxBufferMs: Int,
    private val bufferForPlaybackMs: Int,
    private val bufferForPlaybackAfterRebufferMs: Int,
) {
    REGULAR(
        DefaultLoadControl.DEFAULT_MIN_BUFFER_MS,
        DefaultLoadControl.DEFAULT_MAX_BUFFER_MS,
        DefaultLoadControl.DEFAULT_BUFFER_FOR_PLAYBACK_MS,
        DefaultLoadControl.DEFAULT_BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS,
    ),
    /**
     * LONG keeps 60 to 120 s buffered and starts after 2.5 s, or after 5 s following a stall.
     */
    LONG(60_000, 120_000, 2_500, 5_000),
    LIGHT(5_000, 15_000, 1_000, 2_000);

    /**
     * Builds a new LoadControl on each call.
     */
    fun loadControl(): LoadControl = DefaultLoadControl.Builder()
        .setBufferDurationsMs(minBufferMs, maxBufferMs, bufferForPlaybackMs, bufferForPlaybackAfterRebufferMs)
        .build()
}
