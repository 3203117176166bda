/*
 * Looks up a Boolean in the component's scope under the given key, passing along the held
 * parameters. It throws an error when the scope provides nothing.
 */
package com.zendevia.player.pager.livestreamplayer.replay

import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.scope.ScopeComponent

class AnotherBooleanProvider(
    private val component: ScopeComponent,
    private val key: String,
    private val parametersHolder: ParametersHolder
) : () -> Any {
    override fun invoke(): Any {
        with(component) {
            // Boolean::class.javaObjectType is the boxed java.lang.Boolean class, not the
            // primitive boolean class.
            val providerClass = Boolean::class.javaObjectType
            val providerKey = createKey(key, providerClass)
            return scope.provideOrNull(providerKey, parametersHolder)
                ?: error("No value found for type ${Boolean::class.javaObjectType}")
        }
    }
}
