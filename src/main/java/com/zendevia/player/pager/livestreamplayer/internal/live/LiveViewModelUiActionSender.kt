/*
 * Emits each given UI action into the view model's _uiAction flow in array order, suspending on
 * each emit.
 */
package com.zendevia.player.pager.livestreamplayer.internal.live

internal class LiveViewModelUiActionSender(
    private val liveUiActions: Array<LiveUiAction>,
    private val viewModel: LiveViewModel,
) {

    suspend operator fun invoke() {
        liveUiActions.forEach { lifecycleUiAction ->
            viewModel._uiAction.emit(lifecycleUiAction)
        }
    }
}
