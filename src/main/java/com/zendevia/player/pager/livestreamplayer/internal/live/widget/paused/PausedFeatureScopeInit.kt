/*
 * Sets up the paused feature by installing PausedModuleInit into the given DI scope.
 */
package com.zendevia.player.pager.livestreamplayer.internal.live.widget.paused

import com.zendevia.di.scope.DiScope

internal object PausedFeatureScopeInit : (DiScope) -> Unit {

    override fun invoke(diScope: DiScope) {
        diScope.module(PausedModuleInit)
    }
}
