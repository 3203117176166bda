/*
 * Looks up a Boolean bound under the qualifier in the component's scope on each call, and throws
 * IllegalStateException when none is provided.
 */
package com.zendevia.player.pager.videoplayer

import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.scope.ScopeComponent

internal class BooleanLookup(
    private val component: ScopeComponent,
    private val qualifier: kotlin.String,
    private val paramsHolder: ParametersHolder
) : Function0<Boolean> {
    public override operator fun invoke(): Boolean {
        // The key uses the boxed java.lang.Boolean class rather than the primitive boolean type.
        val key = createKey(qualifier, Boolean::class.javaObjectType)
        return (component.scope.provideOrNull(key, paramsHolder) as Boolean?)
            ?: throw kotlin.IllegalStateException("No value found for type ${Boolean::class.java}")
    }
}
