/*
 * Holds the display state of a trivia giveaway widget in the livestream player, covering email
 * entry, question answering, sending progress, answer reveal and winners. As a data class it
 * compares by value and gives copy() for new snapshots.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.triviagiveaway.presentation

import com.zendevia.common.Interaction.TriviaGiveaway.TriviaGiveawayQuestion

/**
 * By default the giveaway is hidden and inactive with no questions. isWinnerProcess starts true
 * and winnersCount starts at 1, unlike the other flags and counts. currentIndex 0 points at
 * nothing while questions is empty, so check the list before indexing.
 */
internal data class TriviaGiveawayUiState(
    val winners: List<String> = emptyList(),
    val giveawayEmoji: String? = null,
    val email: String = "",
    val giveawayPrompt: String? = null,
    val nickName: String? = null,
    val termsAndServices: String? = null,
    val isVisible: Boolean = false,
    val isActive: Boolean = false,
    val isAnsweringEmail: Boolean = false,
    val isAnsweringQuestion: Boolean = false,
    val isEntered: Boolean = false,
    val isEnteredClose: Boolean = false,
    val isRevealedAnswer: Boolean = false,
    val isWined: Boolean = false,
    val isWinnerProcess: Boolean = true,
    val winnersCount: Int = 1,
    val isKeyboardOpen: Boolean = false,
    val isSubmitEnable: Boolean = false,
    val isSending: Boolean = false,
    val isSent: Boolean = false,
    val isAlreadyAnswer: Boolean = false,
    val isFirstEmailFilled: Boolean = false,
    val questions: List<TriviaGiveawayQuestion> = emptyList(),
    val currentIndex: Int = 0
)
