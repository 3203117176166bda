/*
 * Returns the ShareButtonPosition held in the component's scope, looked up on every invoke by
 * qualifier and class with the holder's parameters. The value is never cached here, so each call
 * repeats the lookup.
 */
package com.zendevia.player.common.widget

import com.zendevia.common.player.ShareButtonPosition
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.scope.ScopeComponent

internal class LazyInjectShareButtonPosition15(
	private val component: ScopeComponent,
	private val qualifier: String?,
	private val holder: ParametersHolder
) : () -> ShareButtonPosition {
	override fun invoke(): ShareButtonPosition {
		val key = createKey<ShareButtonPosition>(qualifier, ShareButtonPosition::class.java)
		// A null lookup result is not passed on; error() throws IllegalStateException with the
		// class in its message.
		return component.scope.provideOrNull(key, holder) as ShareButtonPosition?
			?: error("No value found for type ${ShareButtonPosition::class.java}")
	}

}
