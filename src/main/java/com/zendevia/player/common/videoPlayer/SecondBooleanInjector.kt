/*
 * Resolves a qualified Boolean the same way BooleanInjector does: a scope lookup on each call that
 * throws IllegalStateException when no binding exists.
 */
package com.zendevia.player.common.videoPlayer

import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.scope.ScopeComponent

class SecondBooleanInjector(
    private val component: ScopeComponent,
    private val qualifier: String,
    private val holder: ParametersHolder
) : () -> Any {
    override fun invoke(): Any {
        // Uses the boxed Boolean class as the key type.
        val key = createKey(qualifier, Boolean::class.javaObjectType)
        return component.scope.provideOrNull(key, holder) ?: error(
            "No value found for type ${Boolean::class.javaObjectType}"
        )
    }
}
