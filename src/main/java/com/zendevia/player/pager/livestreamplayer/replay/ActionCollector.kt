/*
 * Turns shared player actions into calls on a single replay fragment: its view model, its video
 * player view and its subtitle toggle. For each action it first works out whether this fragment's
 * streamable is the visible element. That flag is passed to the view model on resume and on
 * entering the viewport, and it gates playback on start. Action types not listed are ignored.
 */
package com.zendevia.player.pager.livestreamplayer.replay

import com.zendevia.player.common.PlayerSharedViewModel
import com.zendevia.player.pager.livestreamplayer.internal.replay.ReplayViewModel
import kotlinx.coroutines.flow.FlowCollector

internal class ActionCollector(
    private val fragment: ReplayFragmentV2
) : FlowCollector<PlayerSharedViewModel.Action> {
    override suspend fun emit(action: PlayerSharedViewModel.Action) {
        // Read again for every action, so it follows the current visible element id. Example: ids
        // "a" and "a" give true; "a" and "b" give false.
        val isCurrent = fragment.streamable.id == fragment.playerSharedViewModel.visibleElementId.value
        when (action) {
            is PlayerSharedViewModel.Action.ResumePlayer -> {
                fragment.viewModel.onEvent(ReplayViewModel.UiEvent.OnUiResumed(isCurrent))
            }
            is PlayerSharedViewModel.Action.PausePlayer -> {
                // calculatePlayingState is called while the view is still playing, before pause()
                // runs.
                fragment.calculatePlayingState()
                fragment.videoPlayerView.pause()
            }
            is PlayerSharedViewModel.Action.EnterViewPort -> {
                fragment.viewModel.onEvent(ReplayViewModel.UiEvent.OnUiResumed(isCurrent))
            }
            is PlayerSharedViewModel.Action.StartPlayer -> {
                // A start request plays only the visible page; for other pages the action does
                // nothing.
                if (isCurrent) {
                    fragment.videoPlayerView.play()
                }
            }
            is PlayerSharedViewModel.Action.SubtitleClose -> {
                fragment.subtitleToggle.onSubtitleChanged(false)
            }
            is PlayerSharedViewModel.Action.SubtitleOpen -> {
                fragment.subtitleToggle.onSubtitleChanged(true)
            }
            else -> Unit
        }
    }
}
