/*
 * Supplies a KeyboardUtils instance only when invoked: each call builds a key from the qualifier
 * and the KeyboardUtils class, then asks the component's scope for a matching instance using the
 * given parameters.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.triviagiveaway.presentation

import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.scope.ScopeComponent
import com.zendevia.uikit.util.KeyboardUtils

internal class KeyboardUtilsLazyInject(
    private val scopeComponent: ScopeComponent,
    private val `qualifier`: String,
    private val `parametersHolder`: ParametersHolder
) : () -> Any {
    override fun invoke(): Any {
        val key = createKey(qualifier, KeyboardUtils::class.java)
        val instance = scopeComponent.scope.provideOrNull<Any>(key, parametersHolder)
        // A missing binding throws IllegalStateException instead of returning null, so the Any
        // result is never null.
        return instance ?: throw IllegalStateException("No value found for type ${KeyboardUtils::class.java}")
    }
}
