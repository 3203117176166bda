package com.zendevia.player.common.storyblock

/**
 * Tells whether the player is shown inside a compact (not full-screen) story block.
 */
public class StoryBlockCompactStateProvider(private val isInCompactStoryBlockView: Boolean) {
    public fun isInCompactStoryBlockView(): Boolean = isInCompactStoryBlockView
}
