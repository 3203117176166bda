/*
 * Holds a submitted answer and whether an email was required and supplied.
 */
package com.zendevia.player.common.widget.question.data.model

data class QuestionAnswerTracking(
    val interactionId: String,
    val answer: String,
    val isEmailRequired: Boolean,
    val isEmailSupplied: Boolean
)
