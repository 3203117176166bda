/*
 * Function object that forwards each general tracking event to the fragment's onGeneralEvent, so
 * the fragment can be passed as a (GeneralTrackingEvent) -> Unit.
 */
package com.zendevia.player.common.videoPlayer

import com.zendevia.datatracking.analytics.GeneralTrackingEvent

private class GeneralEventLambda(private val fragment: BasePlayerFragment) : (GeneralTrackingEvent) -> Unit {
    override fun invoke(event: GeneralTrackingEvent) = fragment.onGeneralEvent(event)
}
