/*
 * Holds the immutable display state of a question widget shown over video, covering visibility,
 * answer and email text, terms acceptance, keyboard and sending flags. Every field has a default,
 * so the no-argument constructor gives a hidden, idle, error-free state.
 */
package com.zendevia.player.common.widget.question.presentation

data class QuestionUiStateForVideoV2(
    val isVisible: Boolean = false,
    val isActive: Boolean = false,
    val answer: String? = null,
    val email: String? = null,
    val questionPrompt: String? = null,
    val termsAndConditions: String? = null,
    val termsAcceptanceRequired: Boolean = false,
    val isTermsAccepted: Boolean = false,
    val isKeyboardOpen: Boolean = false,
    val hasEmailRequire: Boolean = false,
    val isAnswering: Boolean = false,
    val isAddingEmail: Boolean = false,
    val isSending: Boolean = false,
    val isSent: Boolean = false,
    val isError: Boolean = false,
    val isErrorType: ErrorType = ErrorType.NONE
) {
    /**
     * Gives the kind of error separately from the isError flag, and its default NONE goes with
     * isError being false.
     */
    enum class ErrorType {
        NONE, INVALID_EMAIL, ALREADY_ANSWERED
    }
}
