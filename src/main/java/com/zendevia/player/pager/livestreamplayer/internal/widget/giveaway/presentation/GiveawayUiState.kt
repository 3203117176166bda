/*
 * Holds an immutable snapshot of what the giveaway widget displays, from email input to winner
 * results, and can be updated via copy and compared by value.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.giveaway.presentation

/**
 * Defaults describe a hidden, inactive giveaway with an empty email and no winners, except that
 * isWinnerProcess starts true and winnersCount starts at 1.
 */
internal data class GiveawayUiState(
    val winners: List<String> = emptyList(),
    val giveawayEmoji: String? = null,
    val email: String = String(),
    val giveawayPrompt: String? = null,
    val nickName: String? = null,
    val termsAndServices: String? = null,
    val isVisible: Boolean = false,
    val isActive: Boolean = false,
    val isLaunch: Boolean = false,
    val isEntered: Boolean = false,
    val isEnteredClose: Boolean = false,
    val isWined: Boolean = false,
    val isWinnerProcess: Boolean = true,
    val winnersCount: Int = 1,
    val isKeyboardOpen: Boolean = false,
    val isSubmitEnable: Boolean = false,
    val isSending: Boolean = false,
    val isSent: Boolean = false,
    val isAlreadyAnswer: Boolean = false
)
