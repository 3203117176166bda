package com.zendevia.player.pager.livestreamplayer.internal.live.widget.paused

import com.zendevia.di.functions.scope
import com.zendevia.di.scope.DiScope

/**
 * A new scope with the paused module for each view that reads it.
 */
internal val pausedFeatureScope: DiScope
    get() = scope(PausedFeatureScopeInit)
