/*
 * Returns a callback that reports each mute flag to the view model as a VideoMute event.
 */
package com.zendevia.player.pager.livestreamplayer.live

import com.zendevia.datatracking.analytics.GeneralTrackingEvent

internal fun LiveFragment.VideoMuteListener(): (Boolean) -> Unit {
    return { video ->
        viewModel.onGeneralEvent(GeneralTrackingEvent.VideoMute(video))
    }
}
