/*
 * Resolves a boolean from the component's DI scope as a no-argument function, using a key built
 * from the qualifier and the boxed java.lang.Boolean class.
 */
package com.zendevia.player.pager.livestreamplayer.live

import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.scope.ScopeComponent

/**
 * Resolves a [Boolean] dependency from the DI scope.
 */
internal class BooleanProvider(
    private val component: ScopeComponent,
    private val qualifier: String,
    private val holder: ParametersHolder
) : () -> Any {
    override fun invoke(): Any {
        // Throws IllegalStateException when nothing is bound, so callers receive Any and must cast
        // it.
        return component.scope.provideOrNull(
            key = createKey(qualifier, java.lang.Boolean::class.java),
            holder = holder
        ) ?: throw IllegalStateException("No value found for type ${java.lang.Boolean::class.java}")
    }
}
