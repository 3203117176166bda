/*
 * Fetches a PlayerOrchestrator from the component's scope whenever it is invoked, using the
 * qualifier and holder, and repeats the lookup on every call instead of keeping the result.
 */
package com.zendevia.player.pager.livestreamplayer.live

import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.scope.ScopeComponent
import com.zendevia.player.common.PlayerOrchestrator

class LiveFragmentV2LazyInjectPlayerOrchestrator4(
    private val component: ScopeComponent,
    private val qualifier: String?,
    private val holder: ParametersHolder,
) : () -> Any {

    override fun invoke(): Any {
        val key = createKey(qualifier, PlayerOrchestrator::class.java)
        // If the scope returns null, error() throws IllegalStateException naming
        // PlayerOrchestrator.
        return component.scope.provideOrNull(key, holder)
            ?: error("No value found for type ${PlayerOrchestrator::class.java}")
    }
}
