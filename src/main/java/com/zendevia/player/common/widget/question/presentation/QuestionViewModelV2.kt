/*
 * Overlays a panel mode on the inherited question state: the parent's uiState and a private panel
 * flow are combined into the overriding uiState. Three methods set the mode, and each new distinct
 * prompt resets it to expanded.
 */
package com.zendevia.player.common.widget.question.presentation

import androidx.lifecycle.viewModelScope
import com.zendevia.player.common.widget.question.domain.usecase.ObserveQuestionUseCase
import com.zendevia.player.common.widget.question.domain.usecase.SendQuestionAnswerUseCase
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.stateIn

/**
 * The question of `QuestionViewV2`: the V1 question flow, plus a panel the viewer can collapse to
 * its title, expand again, or close for good (until the next question).
 */
internal class QuestionViewModelV2(
    observeQuestionUseCase: ObserveQuestionUseCase,
    sendQuestionAnswerUseCase: SendQuestionAnswerUseCase,
) : QuestionViewModelV1(observeQuestionUseCase, sendQuestionAnswerUseCase) {

    /**
     * Starts expanded, so the parent's state passes through unchanged until a mode method runs.
     */
    private val panel = MutableStateFlow(Panel.EXPANDED)

    /**
     * Started eagerly, so the combined value stays current without collectors, beginning from a
     * default QuestionUiState.
     */
    override val uiState: StateFlow<QuestionUiState> = combine(super.uiState, panel) { state, panel ->
        when (panel) {
            Panel.EXPANDED -> state
            // Keeps the parent's data but marks it collapsed and inactive.
            Panel.COLLAPSED -> state.copy(isCollapsed = true, isActive = false)
            // Replaces everything with a default-constructed state until the panel reopens.
            Panel.CLOSED -> QuestionUiState()
        }
    }.stateIn(viewModelScope, SharingStarted.Eagerly, QuestionUiState())

    /**
     * Because of distinctUntilChanged, re-emitting the same prompt leaves a closed panel closed;
     * only a different non-null prompt reopens it.
     */
    init {
        // The next question opens the panel again.
        super.uiState.mapNotNull { it.questionPrompt }.distinctUntilChanged()
            .onEach { panel.value = Panel.EXPANDED }
            .launchIn(viewModelScope)
    }

    fun onCollapsed() {
        panel.value = Panel.COLLAPSED
    }

    fun onExpandQuestion() {
        panel.value = Panel.EXPANDED
    }

    fun onCloseQuestionClicked() {
        panel.value = Panel.CLOSED
    }

    private enum class Panel { EXPANDED, COLLAPSED, CLOSED }
}
