/*
 * Looks up a qualified Boolean in the component's scope each time it is invoked, failing with
 * IllegalStateException when nothing is bound.
 */
package com.zendevia.player.common.videoPlayer

import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.scope.ScopeComponent

class BooleanInjector(
    private val component: ScopeComponent,
    private val qualifier: String,
    private val holder: ParametersHolder
) : () -> Any {
    override fun invoke(): Any {
        // Keyed by the boxed java.lang.Boolean, not the primitive boolean class.
        val key = createKey(qualifier, Boolean::class.javaObjectType)
        return component.scope.provideOrNull(key, holder) ?: error(
            "No value found for type ${Boolean::class.javaObjectType}"
        )
    }
}
