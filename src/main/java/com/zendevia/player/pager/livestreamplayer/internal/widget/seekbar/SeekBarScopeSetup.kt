/*
 * Sets up a DI scope by installing the seek bar module into it.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.seekbar

import com.zendevia.di.scope.DiScope

internal object SeekBarScopeSetup : (DiScope) -> Unit {
    override fun invoke(scope: DiScope) {
        scope.module(SeekBarDiModule)
    }
}
