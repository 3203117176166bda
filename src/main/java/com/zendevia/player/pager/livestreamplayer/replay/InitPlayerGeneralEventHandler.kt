/*
 * Acts as a function value that passes every general tracking event straight to the replay view
 * model's onGeneralEvent, with no filtering or state.
 */
package com.zendevia.player.pager.livestreamplayer.replay

import com.zendevia.datatracking.analytics.GeneralTrackingEvent
import com.zendevia.player.pager.livestreamplayer.internal.replay.ReplayViewModel

internal class InitPlayerGeneralEventHandler(
    private val viewModel: ReplayViewModel
) : (GeneralTrackingEvent) -> Unit {
    override fun invoke(generalTrackingEvent: GeneralTrackingEvent) {
        viewModel.onGeneralEvent(generalTrackingEvent)
    }
}
