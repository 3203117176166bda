/*
 * Resolves a Boolean from the scope on each invoke, looking it up by qualifier and the boxed
 * Boolean class with the held parameters, and throws if nothing is found.
 */
package com.zendevia.player.pager.livestreamplayer.replay

import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.scope.ScopeComponent

internal class ReplayFragmentV2BooleanLazyInject(
    private val scopeComponent: ScopeComponent,
    private val qualifier: String,
    private val paramsHolder: ParametersHolder
) : Function0<Boolean> {
    override fun invoke(): Boolean {
        // The key uses the boxed java.lang.Boolean class, not the primitive boolean type.
        val foundValue: Boolean? = scopeComponent.scope.provideOrNull(
            createKey(qualifier, Boolean::class.javaObjectType),
            paramsHolder
        )
        // error throws IllegalStateException when the lookup yields null.
        return foundValue ?: error(
            "No value found for type ${Boolean::class.javaObjectType}"
        )
    }
}
