/*
 * Supplies an AudioStateObservable by asking the component's scope for it on every invoke, keyed
 * by the qualifier and the class, with the holder's parameters passed along. Nothing is cached, so
 * each call repeats the lookup.
 */
package com.zendevia.player.common.widget

import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.scope.ScopeComponent
import com.zendevia.player.common.AudioStateObservable

internal class LazyInjectAudioStateObservable5(
	private val component: ScopeComponent,
	private val qualifier: String?,
	private val holder: ParametersHolder
) : () -> AudioStateObservable {
	override fun invoke(): AudioStateObservable {
		val key = createKey<AudioStateObservable>(qualifier, AudioStateObservable::class.java)
		// When the lookup returns null, error() throws IllegalStateException naming the missing
		// type.
		return component.scope.provideOrNull(key, holder) as AudioStateObservable?
			?: error("No value found for type ${AudioStateObservable::class.java}")
	}

}
