/*
 * Wraps a LiveViewModel as a function value of type (LivestreamEvent) -> Unit, so callers can
 * deliver events to it.
 */
package com.zendevia.player.pager.livestreamplayer.internal.live

import com.zendevia.player.pager.livestreamplayer.internal.live.analytics.LivestreamEvent

// Forwards progress tracking events to LiveViewModel.trackLivestreamEvent.
internal class TrackLivestreamEventFunction(private val receiver: LiveViewModel) :
    Function1<LivestreamEvent, Unit> {
    /**
     * Each event passes straight through unchanged, with no filtering or buffering.
     */
    override fun invoke(event: LivestreamEvent) {
        receiver.trackLivestreamEvent(event)
    }
}
