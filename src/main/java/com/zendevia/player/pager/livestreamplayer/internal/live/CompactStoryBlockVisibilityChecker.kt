/*
 * Reports whether the player is in compact story block view. It looks the state provider up from
 * the DI module on every call instead of holding a reference to it.
 */
package com.zendevia.player.pager.livestreamplayer.internal.live

import com.zendevia.di.common.createKey
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.module.DiModule
import com.zendevia.player.common.storyblock.StoryBlockCompactStateProvider

internal class CompactStoryBlockVisibilityChecker(
    private val module: DiModule
) : Function1<ParametersHolder, Boolean> {
    override fun invoke(paramsHolder: ParametersHolder): Boolean {
        val storyBlockCompactStateProvider: StoryBlockCompactStateProvider =
            module.provide(createKey("", StoryBlockCompactStateProvider::class.java), ParametersHolder())
        // The answer is read at call time, so it reflects the compact state when invoked, not when
        // this checker was built.
        return storyBlockCompactStateProvider.isInCompactStoryBlockView()
    }
}
