/*
 * Resolves a Streamable from the component's scope on each invoke, using the optional qualifier
 * and the holder's parameters.
 */
package com.zendevia.player.pager.livestreamplayer.live

import com.zendevia.common.feed.Streamable
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.scope.ScopeComponent

class LiveFragmentV2LazyInjectStreamable2(
    private val component: ScopeComponent,
    private val qualifier: String?,
    private val holder: ParametersHolder,
) : () -> Any {

    override fun invoke(): Any {
        val key = createKey(qualifier, Streamable::class.java)
        // A null lookup is turned into IllegalStateException naming the Streamable class.
        return component.scope.provideOrNull(key, holder)
            ?: error("No value found for type ${Streamable::class.java}")
    }
}
