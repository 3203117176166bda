/*
 * Routes view-model actions to the owning fragment: player actions reach handlePlayerAction, and
 * visibility reports reach the CTA button.
 */
package com.zendevia.player.pager.videoplayer

import com.zendevia.common.isTalkbackEnabled
import com.zendevia.player.common.PlayerAction
import com.zendevia.player.common.RepeatMode
import com.zendevia.player.pager.videoplayer.internal.VideoPlayerViewModel

import kotlinx.coroutines.flow.FlowCollector

internal class ActionCollector(
    private val fragment: VideoPlayerFragmentV2
) : FlowCollector<VideoPlayerViewModel.Action> {

    override suspend fun emit(action: VideoPlayerViewModel.Action) {
        when (action) {
            is VideoPlayerViewModel.Action.Player -> {
                when (action.action) {
                    is PlayerAction.Play -> {
                        // A Play action is dropped, not forwarded, while isShoppingOpen is true.
                        if (fragment.isShoppingOpen()) return
                    }

                    is PlayerAction.Prepare -> {
                        // The first match wins: auto-pause forces NONE even with TalkBack on,
                        // TalkBack alone forces ONE, and otherwise the shared repeat mode applies.
                        val overriddenRepeatMode = when {
                            fragment.viewModel.isStoryBlockAutoPause -> RepeatMode.NONE

                            fragment.context.isTalkbackEnabled -> RepeatMode.ONE

                            else -> fragment.playerSharedViewModel.repeatMode
                        }

                        val modifiedPlayerAction =
                            action.action.copy(repeatMode = overriddenRepeatMode)

                        // Returning here stops the original, unmodified Prepare from also being
                        // forwarded at the end.
                        return fragment.handlePlayerAction(action = modifiedPlayerAction)
                    }

                    else -> {}
                }

                // Every other player action, and Play while shopping is closed, is forwarded
                // unchanged.
                fragment.handlePlayerAction(action = action.action)
            }

            is VideoPlayerViewModel.Action.ReportVisibilityToCta -> {
                fragment.binding.ctaButton.onPlayerVisibilityChanged(action.isVisible)
            }
        }
    }
}
