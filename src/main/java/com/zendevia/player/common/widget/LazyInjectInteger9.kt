/*
 * Reads an Int from the component's scope on each invoke, using the qualifier and the holder, and
 * throws IllegalStateException when nothing is provided.
 */
package com.zendevia.player.common.widget

import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.scope.ScopeComponent

internal class LazyInjectInteger9(
	private val component: ScopeComponent,
	private val qualifier: String?,
	private val holder: ParametersHolder
) : () -> Int {
	override fun invoke(): Int {
		// Int::class.javaObjectType is java.lang.Integer, so the key uses the boxed class.
		val key = createKey<Int>(qualifier, Int::class.javaObjectType)
		return component.scope.provideOrNull(key, holder) as Int?
			?: error("No value found for type ${Int::class.javaObjectType}")
	}

}
