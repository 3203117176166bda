/*
 * Models question events: pinning or unpinning a question, or a reset that carries the pinned
 * question, if any.
 */
package com.zendevia.player.common.widget.question.domain.model

import com.zendevia.common.Interaction

internal sealed interface QuestionEvent {

    /**
     * Null by default in every variant when no elapsed time is supplied.
     */
    val elapsedTime: Long?

    sealed interface Question: QuestionEvent {
        val question: Interaction.Question

        data class Pinned(override val question: Interaction.Question, override val elapsedTime: Long? = null) : Question

        data class UnPinned(override val question: Interaction.Question, override val elapsedTime: Long? = null) : Question
    }

    data class Reset(val pinnedQuestion: Question.Pinned?, override val elapsedTime: Long? = null) : QuestionEvent
}
