/*
 * Looks up the qualified StoryBlockCommander in the component's scope whenever invoked, throwing
 * IllegalStateException when nothing is bound.
 */
package com.zendevia.player.common.videoPlayer

import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.scope.ScopeComponent
import com.zendevia.player.common.storyblock.StoryBlockCommander

class StoryBlockCommanderInjector(
    private val component: ScopeComponent,
    private val qualifier: String,
    private val holder: ParametersHolder
) : () -> Any {
    /**
     * Returns Any, so callers must cast the result back to StoryBlockCommander.
     */
    override fun invoke(): Any {
        val key = createKey(qualifier, StoryBlockCommander::class.java)
        return component.scope.provideOrNull(key, holder) ?: error(
            "No value found for type ${StoryBlockCommander::class.java}"
        )
    }
}
