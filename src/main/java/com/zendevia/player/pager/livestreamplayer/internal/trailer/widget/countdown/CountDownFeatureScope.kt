package com.zendevia.player.pager.livestreamplayer.internal.trailer.widget.countdown

import com.zendevia.di.functions.scope
import com.zendevia.di.scope.DiScope

/**
 * A new scope with the count-down module for each view that asks for it.
 */
internal fun getCountDownFeatureScope(): DiScope = scope(CountDownScopeInit)
