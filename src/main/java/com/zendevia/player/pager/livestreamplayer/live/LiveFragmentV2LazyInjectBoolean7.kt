/*
 * Resolves a Boolean from the component's scope on every call, passing the holder along and
 * failing loudly on a null result.
 */
package com.zendevia.player.pager.livestreamplayer.live

import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.scope.ScopeComponent

class LiveFragmentV2LazyInjectBoolean7(
    private val component: ScopeComponent,
    private val qualifier: String?,
    private val holder: ParametersHolder,
) : () -> Any {

    override fun invoke(): Any {
        // javaObjectType makes the key refer to the boxed java.lang.Boolean class instead of
        // primitive boolean.
        val key = createKey(qualifier, Boolean::class.javaObjectType)
        return component.scope.provideOrNull(key, holder)
            ?: error("No value found for type ${Boolean::class.javaObjectType}")
    }
}
