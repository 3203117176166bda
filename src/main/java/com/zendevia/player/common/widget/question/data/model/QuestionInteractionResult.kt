/*
 * Models the three outcomes of submitting a question answer: success, already answered, or
 * failure.
 */
package com.zendevia.player.common.widget.question.data.model

import com.zendevia.common.Interaction

internal sealed interface QuestionInteractionResult {
    object AlreadyAnswered : QuestionInteractionResult
    /**
     * The cause may be null.
     */
    data class Failed(val throwable: Throwable?) : QuestionInteractionResult
    data class Success(val question: Interaction.Question) : QuestionInteractionResult
}
