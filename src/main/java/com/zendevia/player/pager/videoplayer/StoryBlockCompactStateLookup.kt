/*
 * Resolves a StoryBlockCompactStateProvider each time it is invoked, by building a key from the
 * qualifier and the provider class and asking the component's scope for it with the held
 * parameters. When the scope has no value for that key, it throws IllegalStateException naming the
 * type, so callers never receive null.
 */
package com.zendevia.player.pager.videoplayer

import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.scope.ScopeComponent
import com.zendevia.player.common.storyblock.StoryBlockCompactStateProvider

internal class StoryBlockCompactStateLookup(
    private val component: ScopeComponent,
    private val qualifier: kotlin.String,
    private val paramsHolder: ParametersHolder
) : Function0<StoryBlockCompactStateProvider> {
    public override operator fun invoke(): StoryBlockCompactStateProvider {
        val key =
            createKey(
                qualifier,
                StoryBlockCompactStateProvider::class.java)
        return (component.scope.provideOrNull(key, paramsHolder) as
                StoryBlockCompactStateProvider?) ?: throw kotlin.IllegalStateException(
                    "No value found for type ${StoryBlockCompactStateProvider::class.java}")
    }
}
