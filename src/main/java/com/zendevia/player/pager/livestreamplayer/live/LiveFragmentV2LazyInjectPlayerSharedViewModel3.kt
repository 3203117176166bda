/*
 * Resolves a PlayerSharedViewModel on demand by a plain scope lookup; unlike the LiveViewModel
 * getter, it does not go through a ViewModelProvider.
 */
package com.zendevia.player.pager.livestreamplayer.live

import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.scope.ScopeComponent
import com.zendevia.player.common.PlayerSharedViewModel

class LiveFragmentV2LazyInjectPlayerSharedViewModel3(
    private val component: ScopeComponent,
    private val qualifier: String?,
    private val holder: ParametersHolder,
) : () -> Any {

    override fun invoke(): Any {
        val key = createKey(qualifier, PlayerSharedViewModel::class.java)
        // A null result from the scope throws IllegalStateException instead of returning null.
        return component.scope.provideOrNull(key, holder)
            ?: error("No value found for type ${PlayerSharedViewModel::class.java}")
    }
}
