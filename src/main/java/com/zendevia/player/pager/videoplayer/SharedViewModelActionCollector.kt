/*
 * Forwards player actions from the shared view model to its video player fragment, one fragment
 * call per action. Used as a FlowCollector, it receives each action through emit, in the order it
 * was emitted. Pause and resume actions always reach the fragment. Start and manual impression
 * tracking take effect only while the fragment reports itself visible.
 */
package com.zendevia.player.pager.videoplayer

import com.zendevia.common.FWLogger
import com.zendevia.player.common.PlayerSharedViewModel
import com.zendevia.player.common.PlayerSharedViewModel.Action.EnterViewPort
import com.zendevia.player.common.PlayerSharedViewModel.Action.LeftViewPort
import com.zendevia.player.common.PlayerSharedViewModel.Action.OnHandleLifecycleManuallyBreak
import com.zendevia.player.common.PlayerSharedViewModel.Action.PausePlayer
import com.zendevia.player.common.PlayerSharedViewModel.Action.ResumePlayer
import com.zendevia.player.common.PlayerSharedViewModel.Action.StartPlayer
import kotlinx.coroutines.flow.FlowCollector

internal class SharedViewModelActionCollector(private val fragment: VideoPlayerFragmentV2) :
    FlowCollector<PlayerSharedViewModel.Action> {
    override suspend fun emit(value: PlayerSharedViewModel.Action) {
        when (value) {
            is ResumePlayer -> {
                FWLogger.d("PlayerSharedViewModel.Action.ResumePlayer ${fragment.video.id}", "VideoPlayerV2")
                fragment.handlePlayerResume()
            }

            is PausePlayer -> {
                FWLogger.d("PlayerSharedViewModel.Action.PausePlayer ${fragment.video.id}", "VideoPlayerV2")
                fragment.performPause()
            }

            is LeftViewPort -> {
                FWLogger.d("PlayerSharedViewModel.Action.LeftViewPort ${fragment.video.id}", "VideoPlayerV2")
                // Leaving the viewport uses the state-capturing pause instead of performPause;
                // entering it again resumes through the same handlePlayerResume as ResumePlayer.
                fragment.performPauseWithStateCapture()
            }

            is EnterViewPort -> {
                FWLogger.d("PlayerSharedViewModel.Action.EnterViewPort ${fragment.video.id}", "VideoPlayerV2")
                fragment.handlePlayerResume()
            }

            is StartPlayer -> {
                // When the fragment is not visible, StartPlayer is dropped without logging or
                // playing.
                if (fragment.isCurrentFragmentVisible) {
                    FWLogger.d("PlayerSharedViewModel.Action.StartPlayer ${fragment.video.id}", "VideoPlayerV2")
                    fragment.performPlay()
                }
            }

            is OnHandleLifecycleManuallyBreak -> {
                if (fragment.isCurrentFragmentVisible) {
                    fragment.viewModel.onTrackImpressionEventManually()
                }
            }

            else -> {}
        }
    }
}
