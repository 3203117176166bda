/*
 * Supplies a StoryBlockCompactStateProvider by querying the component's scope whenever it is
 * invoked, with a key made from the qualifier and the class plus the holder's parameters. No
 * result is cached, so repeated calls each go back to the scope.
 */
package com.zendevia.player.common.widget

import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.scope.ScopeComponent
import com.zendevia.player.common.storyblock.StoryBlockCompactStateProvider

internal class LazyInjectStoryBlockCompactStateProvider2(
	private val component: ScopeComponent,
	private val qualifier: String?,
	private val holder: ParametersHolder
) : () -> StoryBlockCompactStateProvider {
	override fun invoke(): StoryBlockCompactStateProvider {
		val key = createKey<StoryBlockCompactStateProvider>(qualifier, StoryBlockCompactStateProvider::class.java)
		// If the scope yields null, error() throws IllegalStateException whose message contains
		// the provider's class.
		return component.scope.provideOrNull(key, holder) as StoryBlockCompactStateProvider?
			?: error("No value found for type ${StoryBlockCompactStateProvider::class.java}")
	}

}
