/*
 * Returns a new StoryBlockCompactStateProvider built with false on every call; the parameters are
 * ignored.
 */
package com.zendevia.player.pager

import com.zendevia.di.common.ParametersHolder
import com.zendevia.player.common.storyblock.StoryBlockCompactStateProvider

internal object StoryBlockCompactStateProviderFactory :
    (ParametersHolder) -> StoryBlockCompactStateProvider {
    override fun invoke(p1: ParametersHolder) = StoryBlockCompactStateProvider(false)
}
