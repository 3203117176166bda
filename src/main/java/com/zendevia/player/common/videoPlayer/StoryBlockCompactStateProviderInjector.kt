/*
 * Resolves the qualified StoryBlockCompactStateProvider from the component's scope on each
 * invocation; a missing binding ends in IllegalStateException naming the class.
 */
package com.zendevia.player.common.videoPlayer

import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.scope.ScopeComponent
import com.zendevia.player.common.storyblock.StoryBlockCompactStateProvider

class StoryBlockCompactStateProviderInjector(
    private val component: ScopeComponent,
    private val qualifier: String,
    private val holder: ParametersHolder
) : () -> Any {
    /**
     * Returns Any despite the typed key, so callers cast; the holder is passed along to the scope
     * lookup.
     */
    override fun invoke(): Any {
        val key = createKey(qualifier, StoryBlockCompactStateProvider::class.java)
        return component.scope.provideOrNull(key, holder) ?: error(
            "No value found for type ${StoryBlockCompactStateProvider::class.java}"
        )
    }
}
