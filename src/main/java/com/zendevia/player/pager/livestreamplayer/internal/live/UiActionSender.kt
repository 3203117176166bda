/*
 * When invoked, emits each stored UI action, in array order, into the view model's UI action flow,
 * suspending on each emit.
 */
package com.zendevia.player.pager.livestreamplayer.internal.live

import kotlinx.coroutines.CoroutineScope

private class UiActionSender(
    private val userInteractionsFlows: Array<LiveUiAction>,
    private val viewModel: LiveViewModel
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        userInteractionsFlows.forEach {
            viewModel._uiAction.emit(it)
        }
    }
}
