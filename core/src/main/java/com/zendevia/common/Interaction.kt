/*
 * Defines the kinds of interactive element shown over a video, all under one sealed base with a
 * shared id. Each kind, and each nested option or question type, is Serializable, so the whole
 * tree can go wherever java.io.Serializable is required. Besides the content, TriviaGiveaway holds
 * the viewer's progress: the current question, whether an email was given, and whether an answer
 * was revealed or made.
 */
package com.zendevia.common

import java.io.Serializable

/**
 * An interactive element shown over a video or livestream.
 */
sealed class Interaction : Serializable {

    abstract val id: String

    /**
     * Email and terms acceptance are off or absent unless set.
     */
    data class Question(
        override val id: String,
        val prompt: String,
        val isEmailRequired: Boolean = false,
        val termsAndConditions: String? = null,
        val termsAcceptanceRequired: Boolean? = null,
    ) : Interaction()

    /**
     * [total] is the overall vote count as the server reports it, not a sum of the options'.
     */
    data class Poll(
        override val id: String,
        val prompt: String,
        val options: List<PollOption>,
        val total: Int,
    ) : Interaction() {

        /**
         * Tally and selection start at zero and unselected.
         */
        data class PollOption(
            val text: String,
            val tally: Int = 0,
            val isSelected: Boolean = false,
        ) : Serializable
    }

    /**
     * Winners stay null and isWinnerProcess false unless set, with a default winnersCount of 0.
     */
    data class Giveaway(
        override val id: String,
        val prompt: String,
        val giveawayCelebrationEmoji: String,
        val winners: List<String>? = null,
        val termsAndConditions: String? = null,
        val winnersCount: Int = 0,
        val isWinnerProcess: Boolean = false,
    ) : Interaction()

    /**
     * The URL may be null.
     */
    data class Link(
        override val id: String,
        val prompt: String,
        val url: String?,
    ) : Interaction()

    /**
     * currentIndex indexes into questions and starts at 0. correctOptionIndex is computed from
     * options only when no value is given, so copy() with new options keeps the old index.
     * selectedIndex is a var, so changing it changes equals and hashCode.
     */
    data class TriviaGiveaway(
        override val id: String,
        val prompt: String,
        val giveawayCelebrationEmoji: String,
        val winners: List<String>? = null,
        val termsAndConditions: String? = null,
        val winnersCount: Int = 0,
        val questions: List<TriviaGiveawayQuestion> = emptyList(),
        val isWinnerProcess: Boolean = false,
        val currentIndex: Int = 0,
        val isFirstEmailFilled: Boolean = false,
        val isRevealedAnswer: Boolean = false,
        val isAnswered: Boolean = false,
    ) : Interaction() {

        /**
         * [correctOptionIndex] is -1 when no option is marked correct; [selectedIndex] is -1 until
         * the viewer picks an option.
         */
        data class TriviaGiveawayQuestion(
            val id: String,
            val prompt: String,
            val options: List<TriviaGiveawayQuestionOption>,
            val correctOptionIndex: Int = options.indexOfFirst { it.isCorrect },
            val displayMode: DisplayMode = DisplayMode.SELECTION,
            var selectedIndex: Int = -1,
        ) : Serializable {
            // Questions start in SELECTION unless given a mode.
            enum class DisplayMode {
                SELECTION,
                REVEAL_ANSWER,
            }
        }

        /**
         * Confetti is optional per option.
         */
        data class TriviaGiveawayQuestionOption(
            val text: String,
            val confetti: String?,
            val isCorrect: Boolean,
        ) : Serializable
    }
}
