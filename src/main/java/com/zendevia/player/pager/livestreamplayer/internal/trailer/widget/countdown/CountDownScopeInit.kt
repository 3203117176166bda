/*
 * Registers CountDownModuleInit into the DiScope it is invoked with, as a plain function object.
 */
package com.zendevia.player.pager.livestreamplayer.internal.trailer.widget.countdown

import com.zendevia.di.scope.DiScope

internal object CountDownScopeInit : @JvmSuppressWildcards ((DiScope) -> Unit) {

    override fun invoke(scope: DiScope) {
        scope.module(CountDownModuleInit)
    }
}
