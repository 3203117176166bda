/*
 * Looks up a String from the component's scope on every call, keyed by the qualifier and String
 * type, and throws IllegalStateException when none is bound.
 */
package com.zendevia.player.pager.livestreamplayer.replay

import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.scope.ScopeComponent

class LazyInjectString(
    private val component: ScopeComponent,
    private val qualifier: String,
    private val holder: ParametersHolder
) : () -> String {
    override fun invoke(): String {
        val key = createKey(qualifier, String::class.java)
        return component.scope.provideOrNull(key, holder)
            ?: error("No value found for type ${String::class.java}")
    }
}
