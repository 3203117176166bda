package com.zendevia.player.pager.livestreamplayer.internal.eventtracking

import com.zendevia.common.feed.Streamable
import com.zendevia.datatracking.analytics.GeneralTrackingEvent

/**
 * Interface for tracking livestream progress and sending tracking events.
 */
internal interface LivestreamProgressTracker {

    /**
     * Starts tracking the progress of a streamable livestream.
     * Emits an Engaged_V1 event when the stream has been watched for at least 3 seconds.
     * Emits an Engaged_V2 event when the stream has been watched for at least 10 seconds.
     *
     * @param streamable The current streamable being watched.
     * @param engagedViewEventCallback Callback invoked when either Engaged_V1 or Engaged_V2 event is emitted.
     */
    fun startTracking(
        streamable: Streamable,
        engagedViewEventCallback: (GeneralTrackingEvent) -> Unit,
    )

    /**
     * Stops the progress tracking immediately.
     */
    fun stopTracking()

    /**
     * Releases any resources associated with the tracker.
     */
    fun release()
}
