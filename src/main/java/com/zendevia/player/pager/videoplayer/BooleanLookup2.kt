/*
 * Resolves a Boolean from the component's scope on every invocation, using the stored qualifier
 * and parameters, and throws when nothing is provided.
 */
package com.zendevia.player.pager.videoplayer

import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.scope.ScopeComponent

internal class BooleanLookup2(
    private val component: ScopeComponent,
    private val qualifier: kotlin.String,
    private val paramsHolder: ParametersHolder
) : Function0<Boolean> {
    /**
     * Same lookup as BooleanLookup. Only the qualifier given at construction changes the result.
     */
    public override operator fun invoke(): Boolean {
        // The key pairs the qualifier with the boxed java.lang.Boolean class, not the primitive
        // boolean.
        val key = createKey(qualifier, Boolean::class.javaObjectType)
        return (component.scope.provideOrNull(key, paramsHolder) as Boolean?)
            ?: throw kotlin.IllegalStateException("No value found for type ${Boolean::class.java}")
    }
}
