package com.zendevia.player.pager.livestreamplayer.internal.widget.triviagiveaway

import com.zendevia.di.functions.scope
import com.zendevia.di.scope.DiScope

/**
 * A new scope with the trivia giveaway bindings for one trivia view.
 */
internal fun triviaGiveawayFeatureScope(): DiScope = scope(TriviaGiveawayFeatureScope)
