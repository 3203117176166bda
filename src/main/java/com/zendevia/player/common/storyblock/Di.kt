/*
 * Registers a scoped module where a single StoryBlockHelper, built from two named values, serves
 * as the observable, commander and livestream controller.
 */
package com.zendevia.player.common.storyblock

import com.zendevia.di.module.DiModule
import com.zendevia.player.common.internal.storyblock.StoryBlockHelper

public val storyBlockFeatureScopedModule: DiModule.() -> Unit = {
    singleProvide<StoryBlockHelper> {
        // Both qualified values must be provided in the enclosing scope before the helper is first
        // requested.
        val isStoryBlock = provide<Boolean>("IS_STORY_BLOCK_SCOPE_QUALIFIER")
        val embedInstanceId = provide<String>("embedInstanceId")
        StoryBlockHelper(isStoryBlock, embedInstanceId)
    }
    singleProvide<StoryBlockObservable> { provide<StoryBlockHelper>() }
    singleProvide<StoryBlockCommander> { provide<StoryBlockHelper>() }
    singleProvide<StoryBlockEnteredLivestreamController> { provide<StoryBlockHelper>() }
}
