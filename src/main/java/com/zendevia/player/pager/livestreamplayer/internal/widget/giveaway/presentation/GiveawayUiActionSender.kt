/*
 * Emits the given UI actions into the view model's action flow one at a time, in array order.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.giveaway.presentation

internal class GiveawayUiActionSender(
    private val viewModel: GiveawayViewModel,
    private val uiActions: Array<out GiveawayUiAction>,
) {

    suspend fun send() {
        for (action in uiActions) {
            viewModel._uiAction.emit(action)
        }
    }
}
