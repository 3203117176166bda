/*
 * Maps each action from the shared player view model to one call on the replay fragment or its
 * view model. Actions not matched here are ignored.
 */
package com.zendevia.player.pager.livestreamplayer.replay

import com.zendevia.player.common.PlayerSharedViewModel

import kotlinx.coroutines.flow.FlowCollector

internal class ReplayPlayerActionCollector(private val fragment: ReplayFragment) : FlowCollector<PlayerSharedViewModel.Action> {
    override suspend fun emit(value: PlayerSharedViewModel.Action) {
        when (value) {
            is PlayerSharedViewModel.Action.StartPlayer -> {
                // A start request is dropped unless this fragment is the currently visible one.
                if (fragment.isCurrentFragmentVisible) {
                    fragment.performPlay()
                }
            }
            is PlayerSharedViewModel.Action.PausePlayer -> {
                fragment.performPause()
            }
            is PlayerSharedViewModel.Action.ResumePlayer -> {
                fragment.handlePlayerResume()
            }
            is PlayerSharedViewModel.Action.LeftViewPort -> {
                // Leaving the viewport pauses through the state-capturing variant. Entering it
                // takes the same resume path as ResumePlayer.
                fragment.performPauseWithStateCapture()
            }
            is PlayerSharedViewModel.Action.EnterViewPort -> {
                fragment.handlePlayerResume()
            }
            is PlayerSharedViewModel.Action.CloseShoppingOverlay -> {
                fragment.closeShoppingOverlayForNavigation()
            }
            is PlayerSharedViewModel.Action.ResumePlayerOnPIP -> {
                // A PiP resume goes to the view model instead of the fragment. It passes the
                // current visibility and marks the resume as coming from PiP.
                fragment.viewModel.handleUiResumed(
                    isVisible = fragment.isCurrentFragmentVisible,
                    isPIPResume = true,
                )
            }
            else -> Unit
        }
    }
}
