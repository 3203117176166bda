/*
 * Reports each mute change as a tracking event through the live fragment's view model.
 */
package com.zendevia.player.pager.livestreamplayer.live

import com.zendevia.datatracking.analytics.GeneralTrackingEvent

/**
 * Because it is a (Boolean) -> Unit, it can be passed wherever a Boolean callback is accepted.
 */
internal class VideoMuteCallback(private val liveFragment: LiveFragmentV2) : (Boolean) -> Unit {
    override fun invoke(isMuted: Boolean) {
        liveFragment.viewModel.onGeneralEvent(GeneralTrackingEvent.VideoMute(isMuted))
    }
}
