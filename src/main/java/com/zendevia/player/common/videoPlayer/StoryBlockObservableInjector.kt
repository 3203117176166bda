/*
 * Fetches the qualified StoryBlockObservable from the component's scope at each call, keeping
 * nothing between calls, and throws IllegalStateException if it is unbound.
 */
package com.zendevia.player.common.videoPlayer

import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.scope.ScopeComponent
import com.zendevia.player.common.storyblock.StoryBlockObservable

class StoryBlockObservableInjector(
    private val component: ScopeComponent,
    private val qualifier: String,
    private val holder: ParametersHolder
) : () -> Any {
    override fun invoke(): Any {
        val key = createKey(qualifier, StoryBlockObservable::class.java)
        // The Elvis branch turns a null lookup into the error.
        return component.scope.provideOrNull(key, holder) ?: error(
            "No value found for type ${StoryBlockObservable::class.java}"
        )
    }
}
