/*
 * Supplies a PipObservable by querying the component's scope on every invoke with the qualifier
 * and the holder's parameters. Nothing is cached, so each call looks it up again.
 */
package com.zendevia.player.common.widget

import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.scope.ScopeComponent
import com.zendevia.player.common.pip.PipObservable

internal class LazyInjectPipObservable6(
	private val component: ScopeComponent,
	private val qualifier: String?,
	private val holder: ParametersHolder
) : () -> PipObservable {
	override fun invoke(): PipObservable {
		val key = createKey<PipObservable>(qualifier, PipObservable::class.java)
		// A null result is turned into IllegalStateException naming the PipObservable class.
		return component.scope.provideOrNull(key, holder) as PipObservable?
			?: error("No value found for type ${PipObservable::class.java}")
	}

}
