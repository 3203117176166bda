/*
 * Forwards each general tracking event to the fragment's onGeneralEvent as a function-typed
 * callback.
 */
package com.zendevia.player.pager.videoplayer

import com.zendevia.datatracking.analytics.GeneralTrackingEvent

internal class GeneralEventForwarder(
    private val fragment: VideoPlayerFragmentV2
) : (GeneralTrackingEvent) -> Unit {

    override fun invoke(event: GeneralTrackingEvent) {
        fragment.onGeneralEvent(event)
    }
}
