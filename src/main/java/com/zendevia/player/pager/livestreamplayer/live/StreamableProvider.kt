/*
 * Resolves a Streamable from the component's DI scope on each call, keyed by the qualifier and the
 * Streamable class, with the holder's parameters.
 */
package com.zendevia.player.pager.livestreamplayer.live

import com.zendevia.common.feed.Streamable
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.scope.ScopeComponent

/**
 * Resolves a [Streamable] dependency from the DI scope.
 */
internal class StreamableProvider(
    private val component: ScopeComponent,
    private val qualifier: String,
    private val holder: ParametersHolder
) : () -> Any {
    override fun invoke(): Any {
        // The qualifier must match a registered binding exactly, otherwise provideOrNull yields
        // null and this throws.
        return component.scope.provideOrNull(
            key = createKey(qualifier, Streamable::class.java),
            holder = holder
        ) ?: throw IllegalStateException("No value found for type ${Streamable::class.java}")
    }
}
