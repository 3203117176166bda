package com.zendevia.player.common.widget.question.presentation

import androidx.core.view.isVisible
import com.zendevia.player.common.widget.question.data.model.QuestionAnswerTracking
import kotlinx.coroutines.flow.FlowCollector

/**
 * Applies the question's one-off actions to [view]: clears its inputs, hides the keyboard or the
 * question, and hands answers and terms links to the page.
 */
internal fun uiActionCollector(
    view: QuestionViewForVideoV2,
    onQuestionAnswered: (QuestionAnswerTracking) -> Unit,
    onVisibilityChanged: (Boolean) -> Unit,
    onQuestionTermsAndConditionsOpen: (url: String) -> Unit,
) = FlowCollector<QuestionUiAction> { action ->
    when (action) {
        QuestionUiAction.ClearAnswer -> view.binding.answer.text?.clear()
        QuestionUiAction.ClearEmail -> view.binding.email.text?.clear()
        QuestionUiAction.HideKeyboard -> with(view) { view.hideKeyboard() }
        QuestionUiAction.HideQuestion -> view.setQuestionVisible(false, onVisibilityChanged)
        QuestionUiAction.ShowQuestion -> view.setQuestionVisible(true, onVisibilityChanged)
        QuestionUiAction.InputTimeout -> Unit
        is QuestionUiAction.OpenTermsAndConditions -> action.url?.let(onQuestionTermsAndConditionsOpen)
        is QuestionUiAction.NotifyQuestionAnswered -> onQuestionAnswered(action.payload)
    }
}

/**
 * Shows [view] in the step its state is in: the prompt with the answer field, the email step, the
 * sending and sent steps, or the error; the terms row beside them.
 */
internal fun uiStateCollector(
    view: QuestionViewForVideoV2,
    onVisibilityChanged: (Boolean) -> Unit,
) = FlowCollector<QuestionUiStateForVideoV2> { state ->
    view.setQuestionVisible(state.isVisible, onVisibilityChanged)
    view.isActive = state.isActive
    if (!state.isVisible) return@FlowCollector
    when {
        state.isError -> view.setupError(state)
        state.isSent -> view.setupSent(state)
        state.isSending -> view.setupSending(state)
        state.isAddingEmail -> view.setupAddingEmail(state)
        state.isAnswering -> view.setupAnswering(state)
        else -> view.setupInactive(state)
    }
    view.bindTermsAndService(state)
}

private fun QuestionViewForVideoV2.setQuestionVisible(visible: Boolean, onVisibilityChanged: (Boolean) -> Unit) {
    if (isVisible != visible) onVisibilityChanged(visible)
    isVisible = visible
    binding.root.isVisible = visible
}
