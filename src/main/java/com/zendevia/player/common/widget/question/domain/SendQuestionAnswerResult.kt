/*
 * Closed set of three outcomes: Success, AlreadyAnswered, and Failed carrying a nullable cause
 * text.
 */
package com.zendevia.player.common.widget.question.domain

internal sealed interface SendQuestionAnswerResult {
    object Success : SendQuestionAnswerResult

    object AlreadyAnswered : SendQuestionAnswerResult

    data class Failed(val cause: String?) : SendQuestionAnswerResult
}
