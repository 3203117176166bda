package com.zendevia.player.pager.livestreamplayer.internal.sync

/**
 * Provides the livestream progress information needed for synchronization.
 */
internal interface LivestreamProgressProvider {

    /**
     * Current playback position in milliseconds, or null if unknown.
     */
    val currentProgressMs: Long?

    /**
     * Live latency in milliseconds. This represents how far behind
     * the viewer is from the live edge.
     */
    val liveLatencyMs: Long
}
