/*
 * Looks up a String in the component's scope, using a key built from the qualifier and String's
 * class, plus the parameters holder. Each invoke repeats the lookup.
 */
package com.zendevia.player.pager.livestreamplayer.replay

import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.scope.ScopeComponent

internal class StringProvider(
    private val component: ScopeComponent,
    private val qualifier: String,
    private val holder: ParametersHolder
) : Function0<String> {
    /**
     * A missing binding throws IllegalStateException instead of returning null.
     */
    override fun invoke() = component.scope.provideOrNull<String>(createKey(qualifier, String::class.java), holder) ?: throw IllegalStateException("No value found for type ${String::class.java}")
}
