/*
 * Lists the one-shot UI commands the trivia giveaway screen can be told to perform;
 * OpenTermsAndConditions is the only one that carries data, a nullable url.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.triviagiveaway.presentation

sealed interface TriviaGiveawayUiAction {
    object ShowKeyboard : TriviaGiveawayUiAction
    object HideKeyboard : TriviaGiveawayUiAction

    class OpenTermsAndConditions(val url: String?) : TriviaGiveawayUiAction

    object ShowGiveawayMini : TriviaGiveawayUiAction
    object HideGiveawayMini : TriviaGiveawayUiAction
    object ClearEmail : TriviaGiveawayUiAction
    object NotifyGiveawayAnswered : TriviaGiveawayUiAction
    object InputTimeout : TriviaGiveawayUiAction
}
