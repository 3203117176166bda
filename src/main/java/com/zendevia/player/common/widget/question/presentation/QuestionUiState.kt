/*
 * Immutable snapshot of what the question widget shows: visibility and editability of the prompt,
 * answer, email, submit and send controls, plus terms acceptance and sending progress. The
 * defaults give a hidden, inactive state with editable inputs.
 */
package com.zendevia.player.common.widget.question.presentation

/**
 * As a data class, each change is a copy() that names only the fields that differ.
 */
internal data class QuestionUiState(
    val isVisible: Boolean = false,
    val isActive: Boolean = false,
    val isQuestionPromptVisible: Boolean = false,
    val questionPrompt: String? = null,
    val termsAndConditions: String? = null,
    val termsAcceptanceRequired: Boolean = false,
    val isTermsAccepted: Boolean = false,
    val isAnswerInputVisible: Boolean = false,
    val isAnswerInputEditable: Boolean = true,
    val isEmailPromptVisible: Boolean = false,
    val isEmailInputVisible: Boolean = false,
    val isEmailInputEditable: Boolean = true,
    val isSubmitVisible: Boolean = false,
    val isSubmitEnable: Boolean = false,
    val isSendVisible: Boolean = false,
    val isSendEnable: Boolean = false,
    val isCollapsed: Boolean = false,
    val isKeyboardOpen: Boolean = false,
    val hasEmail: Boolean = false,
    val isSending: Boolean = false,
    val isSent: Boolean = false,
    val hasAlreadyAnswer: Boolean = false
)
