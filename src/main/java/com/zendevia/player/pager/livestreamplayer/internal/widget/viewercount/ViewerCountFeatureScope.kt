package com.zendevia.player.pager.livestreamplayer.internal.widget.viewercount

import com.zendevia.di.functions.scope
import com.zendevia.di.scope.DiScope

/**
 * A new scope with the viewer-count bindings each time a view asks for it.
 */
internal val viewerCountFeatureScope: DiScope
    get() = scope(ViewerCountScope)
