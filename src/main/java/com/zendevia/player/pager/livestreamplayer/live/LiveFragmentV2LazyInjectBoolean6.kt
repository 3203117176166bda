/*
 * Fetches a qualified Boolean from the component's scope each time it is called and throws if the
 * scope returns null.
 */
package com.zendevia.player.pager.livestreamplayer.live

import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.scope.ScopeComponent

class LiveFragmentV2LazyInjectBoolean6(
    private val component: ScopeComponent,
    private val qualifier: String?,
    private val holder: ParametersHolder,
) : () -> Any {

    override fun invoke(): Any {
        // The key uses java.lang.Boolean from javaObjectType, not the primitive boolean class.
        val key = createKey(qualifier, Boolean::class.javaObjectType)
        return component.scope.provideOrNull(key, holder)
            ?: error("No value found for type ${Boolean::class.javaObjectType}")
    }
}
