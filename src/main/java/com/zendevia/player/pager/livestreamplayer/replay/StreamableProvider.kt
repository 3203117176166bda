/*
 * Looks up a Streamable in the component's scope, using a key built from the qualifier and the
 * Streamable class, plus the parameters holder. Each invoke repeats the lookup.
 */
package com.zendevia.player.pager.livestreamplayer.replay

import com.zendevia.common.feed.Streamable
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.scope.ScopeComponent

internal class StreamableProvider(
    private val component: ScopeComponent,
    private val qualifier: String,
    private val holder: ParametersHolder
) : Function0<Streamable> {
    /**
     * If provideOrNull returns null, an IllegalStateException naming the type is thrown.
     */
    override fun invoke() = component.scope.provideOrNull<Streamable>(createKey(qualifier, Streamable::class.java), holder) ?: throw IllegalStateException("No value found for type ${Streamable::class.java}")
}
