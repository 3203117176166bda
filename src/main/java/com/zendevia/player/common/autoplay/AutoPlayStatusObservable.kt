package com.zendevia.player.common.autoplay

import com.zendevia.feed.fullscreen.FullscreenStateHolder
import com.zendevia.player.common.storyblock.StoryBlockObservable

/**
 * Provides the auto play status of video items: for story blocks (as reported by
 * [storyBlockObservable]) it is the globally provided flag [isAutoPlay], otherwise it is always true.
 */
internal class AutoPlayStatusObservable(
    private val embedInstanceId: String,
    private val isAutoPlay: Boolean,
    private val fullscreenStateHolder: FullscreenStateHolder,
    private val storyBlockObservable: StoryBlockObservable
) {

    /**
     * Computed on every read, so it follows changes of isStoryBlock.
     */
    val autoPlayStatus: Boolean
        get() = if (storyBlockObservable.isStoryBlock()) {
            isAutoPlay
        } else {
            true
        }
}
