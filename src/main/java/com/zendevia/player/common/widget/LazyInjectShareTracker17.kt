/*
 * Looks up a ShareTracker in the component's scope on every invoke, keyed by qualifier and class,
 * with the holder's parameters. Nothing is kept between calls, so each invoke asks the scope
 * again.
 */
package com.zendevia.player.common.widget

import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.scope.ScopeComponent
import com.zendevia.player.common.tracking.ShareTracker

internal class LazyInjectShareTracker17(
	private val component: ScopeComponent,
	private val qualifier: String?,
	private val holder: ParametersHolder
) : () -> ShareTracker {
	override fun invoke(): ShareTracker {
		val key = createKey<ShareTracker>(qualifier, ShareTracker::class.java)
		// A missing tracker surfaces as IllegalStateException naming the ShareTracker class.
		return component.scope.provideOrNull(key, holder) as ShareTracker?
			?: error("No value found for type ${ShareTracker::class.java}")
	}

}
