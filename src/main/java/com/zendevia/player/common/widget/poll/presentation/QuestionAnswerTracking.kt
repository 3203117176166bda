/*
 * Groups one answer to an interaction with its email-required and email-supplied flags.
 */
package com.zendevia.player.common.widget.poll.presentation

internal data class QuestionAnswerTracking(
    val interactionId: String,
    val answer: String,
    val isEmailRequired: Boolean,
    val isEmailSupplied: Boolean
)
