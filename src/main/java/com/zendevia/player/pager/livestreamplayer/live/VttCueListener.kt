package com.zendevia.player.pager.livestreamplayer.live

import com.zendevia.livestream.LivestreamCueListener

/**
 * Listens for VTT subtitle cues from the player and delegates them to [LiveFragmentV2]
 * for processing.
 */
class VttCueListener(private val fragment: LiveFragmentV2) : LivestreamCueListener {
    /**
     * Passes the cue timestamp unchanged to the view model's subtitle lookup.
     */
    override fun onCue(videoTimestampMs: Long) {
        fragment.viewModel.queryAndEmitSubtitle(videoTimestampMs)
    }
}
