/*
 * Supplies default behaviour for forwarding playback commands to a VideoPlayerView, so an
 * implementer only provides the view, player, visibility flag and optional auto-play view model.
 * handlePlayerAction sends each action to a perform method or straight to the view. Play and
 * resume clear the auto-play model's calculated state before acting. The capturing pause records
 * visibility and playing state before pausing.
 */
package com.zendevia.player.common.videoPlayer

import com.zendevia.player.common.Playable
import com.zendevia.player.common.PlayerAction
import com.zendevia.player.common.RepeatMode
import com.zendevia.player.player.Player

// Routes player actions to the video player view, keeping the auto-play state in sync
internal interface PlayerController {

    val videoPlayerView: VideoPlayerView
    val player: Player
    val isCurrentFragmentVisible: Boolean
    val autoPlayViewModel: AutoPlayVideoViewModel?

    fun performPlay() {
        autoPlayViewModel?.resetCalculatedState()
        videoPlayerView.play()
    }

    fun performResume() {
        autoPlayViewModel?.resetCalculatedState()
        videoPlayerView.resume()
    }

    fun performPause() {
        videoPlayerView.pause()
    }

    fun performPauseWithStateCapture() {
        // Captures before pausing so player.isPlaying still reports the state from before this
        // pause.
        autoPlayViewModel?.calculatePlayingState(isCurrentFragmentVisible, player.isPlaying)
        videoPlayerView.pause()
    }

    fun performPlayPause() {
        // Resets only when starting from paused; toggling a playing video to paused keeps the
        // calculated state.
        if (!player.isPlaying) autoPlayViewModel?.resetCalculatedState()
        videoPlayerView.playPause()
    }

    fun performSeekTo(position: Long) {
        videoPlayerView.seekTo(position)
    }

    fun performPrepare(
        playable: Playable,
        playWhenReady: Boolean,
        repeatMode: RepeatMode? = null,
        skipsTo: Int? = null,
    ) {
        // A null repeatMode leaves the view's current repeat mode untouched.
        repeatMode?.let {
            videoPlayerView.setRepeatMode(repeatMode)
        }
        // A null skipsTo selects the two-argument prepare; zero still goes through the
        // three-argument overload.
        skipsTo?.let {
            videoPlayerView.prepare(playable, playWhenReady, skipsTo)
        } ?: run {
            videoPlayerView.prepare(playable, playWhenReady)
        }
    }

    fun handlePlayerAction(action: PlayerAction) {
        when (action) {
            is PlayerAction.Prepare -> performPrepare(
                playable = action.playable,
                playWhenReady = action.playWhenReady,
                repeatMode = action.repeatMode,
                skipsTo = action.skipsTo,
            )
            is PlayerAction.Play -> performPlay()
            is PlayerAction.Pause -> performPause()
            is PlayerAction.Resume -> performResume()
            is PlayerAction.SeekTo -> performSeekTo(action.position)
            is PlayerAction.SeekToSecond -> videoPlayerView.seekToSecond(action.second)
            is PlayerAction.PlayWithSkipsTo -> {
                // Seeks first, then plays through performPlay so the auto-play state is reset just
                // as for a plain Play.
                videoPlayerView.seekToSecond(action.skipsTo)
                performPlay()
            }
        }
    }
}
