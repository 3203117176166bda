/*
 * Drives this replay fragment from actions of the shared player view model. Resume and
 * viewport-entry actions tell the replay view model whether this replay is the visible element.
 * Pause and start actions control the video view. Subtitle actions flip the subtitle toggle.
 */
package com.zendevia.player.pager.livestreamplayer.replay

import com.zendevia.player.common.PlayerSharedViewModel
import com.zendevia.player.pager.livestreamplayer.internal.replay.ReplayViewModel
import kotlinx.coroutines.flow.FlowCollector

internal class PlayerActionCollector(
    private val fragment: ReplayFragment
) : FlowCollector<PlayerSharedViewModel.Action> {
    override suspend fun emit(action: PlayerSharedViewModel.Action) {
        val cellReplayId = fragment.streamable.id
        // Read once per action and compared with this replay's id. For example, ids "a" and "b"
        // give OnUiResumed(false) on resume.
        val playerSharedVisibleElementId = fragment.playerSharedViewModel.visibleElementId.value
        if (action is PlayerSharedViewModel.Action.ResumePlayer) {
            fragment.viewModel.onEvent(ReplayViewModel.UiEvent.OnUiResumed(cellReplayId == playerSharedVisibleElementId))
        } else if (action is PlayerSharedViewModel.Action.PausePlayer) {
            fragment.calculatePlayingState()
            fragment.videoPlayerView.pause()
        } else if (action is PlayerSharedViewModel.Action.EnterViewPort) {
            fragment.viewModel.onEvent(ReplayViewModel.UiEvent.OnUiResumed(cellReplayId == playerSharedVisibleElementId))
        } else if (action is PlayerSharedViewModel.Action.StartPlayer && cellReplayId == playerSharedVisibleElementId) {
            fragment.videoPlayerView.play()
        } else if (action is PlayerSharedViewModel.Action.SubtitleClose) {
            fragment.subtitleToggle.onSubtitleChanged(false)
        } else if (action is PlayerSharedViewModel.Action.SubtitleOpen) {
            fragment.subtitleToggle.onSubtitleChanged(true)
        }
    }
}
