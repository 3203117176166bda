/*
 * Declares a single-method contract that hands a player controller, a playable and its caption to
 * a play/pause handler, with optional story block and click hooks and a required tracking
 * callback.
 */
package com.zendevia.player.common.widget.playpause

import com.zendevia.datatracking.analytics.GeneralTrackingEvent
import com.zendevia.player.common.Playable
import com.zendevia.player.common.storyblock.StoryBlockCommander
import com.zendevia.player.common.videoPlayer.PlayerController

/**
 * Dependencies arrive through init, not a constructor; generalEventCallback comes last, so a
 * caller can pass it as a trailing lambda and leave out the nullable parameters before it.
 */
internal interface PlayPauseController {

    /**
     * Only generalEventCallback is required; storyBlockCommander and playPauseClickListener
     * default to null.
     */
    fun init(
        playerController: PlayerController,
        playable: Playable,
        caption: String,
        storyBlockCommander: StoryBlockCommander? = null,
        playPauseClickListener: (() -> Unit)? = null,
        generalEventCallback: (GeneralTrackingEvent) -> Unit
    )
}
