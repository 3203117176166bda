/*
 * Installs LinkScopeModule's registrations into the given DI scope.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.link

import com.zendevia.di.scope.DiScope

internal object LinkFeatureScope : (DiScope) -> Unit {
    override fun invoke(scope: DiScope) {
        scope.module(LinkScopeModule)
    }
}
