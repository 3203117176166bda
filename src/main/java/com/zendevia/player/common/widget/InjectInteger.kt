/*
 * Resolves a boxed Integer from the component's scope by qualifier, and throws
 * IllegalStateException when the scope yields nothing.
 */
package com.zendevia.player.common.widget

import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.scope.ScopeComponent

private fun ScopeComponent.injectInteger(
    qualifier: String,
    parameterHolder: ParametersHolder
): Any {
    // javaObjectType is java.lang.Integer, so the lookup key uses the boxed type.
    return scope.provideOrNull(createKey(qualifier, Int::class.javaObjectType), parameterHolder)
        ?: throw IllegalStateException("No value found for type ${Int::class.javaObjectType}")
}
