package com.zendevia.player.pager.livestreamplayer.internal.widget.link

import com.zendevia.di.functions.scope
import com.zendevia.di.scope.DiScope

/**
 * A new scope for one link view: its logger, use case and view model factory.
 */
internal fun linkFeatureScope(): DiScope = scope {
    module(LinkFeatureModule)
    LinkFeatureScope(this)
}
