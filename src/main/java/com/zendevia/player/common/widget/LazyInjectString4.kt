/*
 * Fetches a String from the component's scope on each invoke, by qualifier and type with the
 * holder, and fails when none is found.
 */
package com.zendevia.player.common.widget

import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.scope.ScopeComponent

internal class LazyInjectString4(
	private val component: ScopeComponent,
	private val qualifier: String?,
	private val holder: ParametersHolder
) : () -> String {
	override fun invoke(): String {
		val key = createKey<String>(qualifier, String::class.java)
		// The failure message embeds the class, for example "No value found for type class
		// java.lang.String".
		return component.scope.provideOrNull(key, holder) as String?
			?: error("No value found for type ${String::class.java}")
	}

}
