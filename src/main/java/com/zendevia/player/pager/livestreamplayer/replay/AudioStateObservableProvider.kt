/*
 * Looks up an AudioStateObservable in the component's scope, using a key built from the qualifier
 * and the type, together with the given parameters holder. Each invoke repeats the lookup, and
 * this class keeps no value.
 */
package com.zendevia.player.pager.livestreamplayer.replay

import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.scope.ScopeComponent
import com.zendevia.player.common.AudioStateObservable

internal class AudioStateObservableProvider(
    private val component: ScopeComponent,
    private val qualifier: String,
    private val holder: ParametersHolder
) : Function0<AudioStateObservable> {
    /**
     * A missing binding throws IllegalStateException naming the type instead of returning null.
     */
    override fun invoke() = component.scope.provideOrNull<AudioStateObservable>(createKey(qualifier, AudioStateObservable::class.java), holder) ?: throw IllegalStateException("No value found for type ${AudioStateObservable::class.java}")
}
