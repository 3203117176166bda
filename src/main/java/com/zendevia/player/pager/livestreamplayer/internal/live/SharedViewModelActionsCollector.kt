/*
 * Reacts to shared player actions for LiveViewModel: it restarts the livestream or mutes and
 * restores audio when a compact story block is detached or attached, and forwards subtitle open
 * and close as UI actions; it ignores other actions.
 */
package com.zendevia.player.pager.livestreamplayer.internal.live

import com.zendevia.player.common.PlayerSharedViewModel
import kotlinx.coroutines.flow.FlowCollector

internal class SharedViewModelActionsCollector(
    private val model: LiveViewModel
) : FlowCollector<PlayerSharedViewModel.Action> {
    override suspend fun emit(action: PlayerSharedViewModel.Action) {
        when (action) {
            is PlayerSharedViewModel.Action.RestartLivestreamInCompactStoryblock -> {
                if (model.isStoryBlockCompactView()) {
                    model.startLivestreamPlayer(
                        action.restartMuted
                    )
                }
            }
            is PlayerSharedViewModel.Action.NotifyStoryBlockAttached -> {
                if (model.isStoryBlockCompactView()) {
                    // Unmutes only if audio was not muted at detach and this instance is not in
                    // picture-in-picture, so attaching does not undo an earlier mute.
                    if (!model.wasMutedBeforeDetached && !model.pipObservable.isInPipMode(model.embedInstanceId)) {
                        model.audioStateObservable.unMute()
                    }
                }
            }
            is PlayerSharedViewModel.Action.NotifyStoryBlockDetached -> {
                // This is recorded on every detach, before the compact-view check, so the next
                // attach knows the earlier mute state.
                model.wasMutedBeforeDetached = model.audioStateObservable.isMuted
                if (model.isStoryBlockCompactView()) {
                    if (!model.pipObservable.isInPipMode(model.embedInstanceId)) {
                        model.audioStateObservable.mute()
                    }
                }
            }

            is PlayerSharedViewModel.Action.SubtitleClose -> {
                model.sendUiAction(LiveUiAction.SubtitleClose)
            }

            is PlayerSharedViewModel.Action.SubtitleOpen -> {
                model.sendUiAction(LiveUiAction.SubtitleOpen)
            }

            else -> {}
        }
    }
}
