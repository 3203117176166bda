/*
 * Looks up a Boolean in the component's scope on each invoke, using the qualifier and holder, and
 * fails when nothing is bound.
 */
package com.zendevia.player.pager.livestreamplayer.live

import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.scope.ScopeComponent

class LiveFragmentV2LazyInjectBoolean5(
    private val component: ScopeComponent,
    private val qualifier: String?,
    private val holder: ParametersHolder,
) : () -> Any {

    override fun invoke(): Any {
        // javaObjectType yields the boxed java.lang.Boolean class rather than primitive boolean,
        // which is what the key is built from.
        val key = createKey(qualifier, Boolean::class.javaObjectType)
        return component.scope.provideOrNull(key, holder)
            ?: error("No value found for type ${Boolean::class.javaObjectType}")
    }
}
