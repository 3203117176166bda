/*
 * Acts as a Boolean-returning function that looks up its value in a DI scope by qualifier and
 * throws if no binding is found.
 */
package com.zendevia.player.pager.livestreamplayer.replay

import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.scope.ScopeComponent

// Resolves the Boolean bound under the given qualifier from the component's scope.
class ReplayBooleanProvider(
    private val component: ScopeComponent,
    private val qualifier: String,
    private val paramsHolder: ParametersHolder,
) : () -> Boolean {

    /**
     * Each call performs a fresh scope lookup.
     */
    override fun invoke(): Boolean {
        // javaObjectType makes the key use the boxed java.lang.Boolean class, not primitive
        // boolean.
        return component.scope.provideOrNull(createKey(qualifier, Boolean::class.javaObjectType), paramsHolder)
            ?: throw IllegalStateException("No value found for type ${Boolean::class.javaObjectType}")
    }
}
