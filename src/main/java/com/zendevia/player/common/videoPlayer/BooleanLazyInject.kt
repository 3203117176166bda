package com.zendevia.player.common.videoPlayer

import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.scope.ScopeComponent

/**
 * Returns a primitive Boolean; throws IllegalStateException when the scope has no boxed binding
 * for the qualifier.
 */
private class BooleanLazyInject(
    private val component: ScopeComponent,
    private val qualifier: String,
    private val holder: ParametersHolder
) : () -> Boolean {
    // The key is built from the boxed java.lang.Boolean class, not the primitive.
    override fun invoke(): Boolean = component.scope.provideOrNull(qualifier.createKey(Boolean::class.javaObjectType), holder)
        ?: error("No value found for type ${Boolean::class.javaObjectType}")
}
