/*
 * Resolves a String from the component's scope, using a key built from the optional qualifier and
 * the String type, with the given parameters.
 */
package com.zendevia.player.pager.livestreamplayer.live

import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.scope.ScopeComponent

class StringProvider(
    private val component: ScopeComponent,
    private val qualifier: String?,
    private val holder: ParametersHolder
) : () -> Any {
    override fun invoke(): Any {
        val key = createKey(qualifier, String::class.java)
        // When the scope yields null, error throws an IllegalStateException, so the caller never
        // receives null.
        val any = component.scope.provideOrNull(key, holder)
            ?: error("No value found for type ${String::class.java}")
        return any
    }
}
