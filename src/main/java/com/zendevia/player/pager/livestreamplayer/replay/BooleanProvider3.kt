/*
 * Looks up a Boolean in the component's scope, using a key made of the qualifier and the type,
 * along with the parameters holder. Every invoke repeats the lookup.
 */
package com.zendevia.player.pager.livestreamplayer.replay

import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.scope.ScopeComponent

internal class BooleanProvider3(
    private val component: ScopeComponent,
    private val qualifier: String,
    private val holder: ParametersHolder
) : Function0<Boolean> {
    /**
     * The key uses java.lang.Boolean, the boxed class, not the primitive class; no binding throws
     * IllegalStateException.
     */
    override fun invoke() = component.scope.provideOrNull<Boolean>(createKey(qualifier, Boolean::class.javaObjectType), holder) ?: throw IllegalStateException("No value found for type ${Boolean::class.javaObjectType}")
}
