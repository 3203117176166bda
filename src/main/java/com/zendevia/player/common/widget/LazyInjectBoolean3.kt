/*
 * Returns a Boolean from the component's scope each time it is invoked, with the qualifier and the
 * holder's parameters; a missing value ends in IllegalStateException.
 */
package com.zendevia.player.common.widget

import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.scope.ScopeComponent

internal class LazyInjectBoolean3(
	private val component: ScopeComponent,
	private val qualifier: String?,
	private val holder: ParametersHolder
) : () -> Boolean {
	override fun invoke(): Boolean {
		// javaObjectType gives the boxed Boolean class, which together with the qualifier forms
		// the lookup key.
		val key = createKey<Boolean>(qualifier, Boolean::class.javaObjectType)
		return component.scope.provideOrNull(key, holder) as Boolean?
			?: error("No value found for type ${Boolean::class.javaObjectType}")
	}

}
