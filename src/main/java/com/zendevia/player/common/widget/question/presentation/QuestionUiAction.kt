/*
 * Sealed set of one-off commands for the question widget; because it is sealed, a when over these
 * actions needs no else branch.
 */
package com.zendevia.player.common.widget.question.presentation

import com.zendevia.player.common.widget.question.data.model.QuestionAnswerTracking

internal sealed interface QuestionUiAction {

    /**
     * The url is nullable, so a receiver may get no link.
     */
    class OpenTermsAndConditions(val url: String?): QuestionUiAction

    object HideQuestion: QuestionUiAction

    object ShowQuestion: QuestionUiAction

    object HideKeyboard: QuestionUiAction

    object InputTimeout: QuestionUiAction

    object ClearEmail: QuestionUiAction

    object ClearAnswer: QuestionUiAction

    class NotifyQuestionAnswered(val payload: QuestionAnswerTracking): QuestionUiAction
}
