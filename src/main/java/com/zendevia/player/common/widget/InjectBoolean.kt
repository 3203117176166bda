/*
 * Resolves a boxed Boolean from the component's scope by qualifier, and throws
 * IllegalStateException when the scope yields nothing.
 */
package com.zendevia.player.common.widget

import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.scope.ScopeComponent

private fun ScopeComponent.injectBoolean(
    qualifier: String,
    parameterHolder: ParametersHolder
): Any {
    // javaObjectType is java.lang.Boolean, so the key matches boxed bindings rather than primitive
    // ones.
    return scope.provideOrNull(createKey(qualifier, Boolean::class.javaObjectType), parameterHolder)
        ?: throw IllegalStateException("No value found for type ${Boolean::class.javaObjectType}")
}
