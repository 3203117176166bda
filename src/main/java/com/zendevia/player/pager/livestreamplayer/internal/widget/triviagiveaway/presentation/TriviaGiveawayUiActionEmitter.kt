/*
 * Emits the UI actions given at construction, one after another in argument order, into the view
 * model's UI action flow.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.triviagiveaway.presentation

internal class TriviaGiveawayUiActionEmitter(
    private vararg val actions: TriviaGiveawayUiAction,
    private val viewModel: TriviaGiveawayViewModel,
) {
    suspend operator fun invoke() = actions.forEach { action ->
        viewModel._uiAction.emit(action)
    }
}
