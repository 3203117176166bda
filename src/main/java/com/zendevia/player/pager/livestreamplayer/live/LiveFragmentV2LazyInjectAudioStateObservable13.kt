/*
 * Resolves an AudioStateObservable from the component's scope each time it is invoked, keyed by
 * the optional qualifier and given the holder's parameters; nothing is cached, so every call
 * repeats the lookup.
 */
package com.zendevia.player.pager.livestreamplayer.live

import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.scope.ScopeComponent
import com.zendevia.player.common.AudioStateObservable

class LiveFragmentV2LazyInjectAudioStateObservable13(
    private val component: ScopeComponent,
    private val qualifier: String?,
    private val holder: ParametersHolder,
) : () -> Any {

    override fun invoke(): Any {
        val key = createKey(qualifier, AudioStateObservable::class.java)
        // A null lookup throws IllegalStateException through error(), naming the requested class.
        return component.scope.provideOrNull(key, holder)
            ?: error("No value found for type ${AudioStateObservable::class.java}")
    }
}
