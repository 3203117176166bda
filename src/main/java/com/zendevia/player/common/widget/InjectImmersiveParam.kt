/*
 * Resolves an ImmersiveParam from the component's scope under the given qualifier, passing the
 * parameters through, and throws IllegalStateException when none is provided.
 */
package com.zendevia.player.common.widget

import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.scope.ScopeComponent
import com.zendevia.viewoptions.ImmersiveParam

private fun ScopeComponent.injectImmersiveParam(
    qualifier: String,
    parameterHolder: ParametersHolder
): Any {
    return scope.provideOrNull(
        createKey(qualifier, ImmersiveParam::class.java),
        parameterHolder
    ) ?: throw IllegalStateException("No value found for type ${ImmersiveParam::class.java}")
}
