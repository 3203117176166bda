/*
 * Resolves a PlayerMode from the component's scope on each invoke, keyed by the optional
 * qualifier, and passes the holder along as lookup parameters.
 */
package com.zendevia.player.pager.livestreamplayer.live

import com.zendevia.common.PlayerMode
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.scope.ScopeComponent

class LiveFragmentV2LazyInjectPlayerMode9(
    private val component: ScopeComponent,
    private val qualifier: String?,
    private val holder: ParametersHolder,
) : () -> Any {

    override fun invoke(): Any {
        val key = createKey(qualifier, PlayerMode::class.java)
        // A missing binding ends in IllegalStateException rather than a null return.
        return component.scope.provideOrNull(key, holder)
            ?: error("No value found for type ${PlayerMode::class.java}")
    }
}
