/*
 * Declares the closed set of one-shot commands the giveaway presentation layer can emit to its
 * view, all of them stateless singletons except one.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.giveaway.presentation

internal sealed interface GiveawayUiAction {
    object ShowGiveawayMini : GiveawayUiAction
    object HideGiveawayMini : GiveawayUiAction
    object ShowKeyboard : GiveawayUiAction
    object HideKeyboard : GiveawayUiAction
    object ClearEmail : GiveawayUiAction
    /**
     * Carries a nullable URL, so the receiver must cope with a missing terms link.
     */
    class OpenTermsAndConditions(val url: String?): GiveawayUiAction
    object NotifyGiveawayAnswered : GiveawayUiAction
    object InputTimeout : GiveawayUiAction
}
