/*
 * Adapts the fragment to a (GeneralTrackingEvent) -> Unit by handing every event it is invoked
 * with to onGeneralEvent.
 */
package com.zendevia.player.common.videoPlayer

import com.zendevia.datatracking.analytics.GeneralTrackingEvent

private class GeneralEventReference(private val receiver: BasePlayerFragment) : (GeneralTrackingEvent) -> Unit{
    override fun invoke(p1: GeneralTrackingEvent) = receiver.onGeneralEvent(p1)
}
