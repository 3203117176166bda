/*
 * Function object that passes each received general tracking event straight on to the receiver
 * fragment's onGeneralEvent.
 */
package com.zendevia.player.common.videoPlayer

import com.zendevia.datatracking.analytics.GeneralTrackingEvent

private class GeneralEventReference2(private val receiver: BasePlayerFragment) : (GeneralTrackingEvent) -> Unit {
    override fun invoke(p1: GeneralTrackingEvent) = receiver.onGeneralEvent(p1)
}
