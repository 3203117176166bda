/*
 * Applies each emitted UI state to the trivia giveaway view. It copies the state's flags onto the
 * view, tells the host when visibility changes, then picks one setup routine for the screen. The
 * checks run in order, so when several flags are true the first match wins; a state with none of
 * them falls to setupHidden.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.triviagiveaway.presentation

import androidx.core.view.isVisible
import kotlinx.coroutines.flow.FlowCollector

internal class TriviaGiveawayUiStateCollector<T>(
    private val view: TriviaGiveawayView,
    private val onVisibilityChanged: (Boolean) -> Unit,
    private val onLaunched: (Boolean) -> Unit,
) : FlowCollector<TriviaGiveawayUiState> {

    override suspend fun emit(state: TriviaGiveawayUiState) {
        // Compare before assigning so onVisibilityChanged fires only on a real change, not on
        // every emission.
        if (view.isVisible != state.isVisible) {
            onVisibilityChanged(state.isVisible)
        }
        view.isVisible = state.isVisible
        view.isActive = state.isActive
        view.isEntered = state.isEntered || state.isWined
        view.isKeyboardOpen = state.isKeyboardOpen
        view.binding.root.isVisible = state.isVisible

        if (state.isAnsweringQuestion) {
            view.setupAnswerQuestion(state, onLaunched)
        } else if (state.isAnsweringEmail) {
            view.needsPositionRecalculation = true
            view.scheduleImeRecheck()
            view.setupAnswerEmail(state, onLaunched)
        } else if (state.isEntered) {
            view.setupEntered(state, onLaunched)
        } else if (state.isEnteredClose) {
            view.setupEnteredClose(onLaunched)
        } else if (state.isRevealedAnswer) {
            view.setupRevealedAnswer(state, onLaunched)
        } else if (state.isWined) {
            view.setupWined(state, onLaunched)
        } else {
            view.setupHidden(onLaunched)
        }
    }
}
