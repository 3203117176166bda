/*
 * Installs ViewerCountModule into the given DI scope when invoked.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.viewercount

import com.zendevia.di.scope.DiScope

internal object ViewerCountScope : (DiScope) -> Unit {

    override fun invoke(scope: DiScope) {
        scope.module(ViewerCountModule)
    }
}
