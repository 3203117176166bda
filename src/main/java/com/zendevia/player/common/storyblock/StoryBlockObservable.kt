package com.zendevia.player.common.storyblock

import kotlinx.coroutines.flow.StateFlow

/**
 * isInFullscreen reads the flow's current value by default, so an implementation only has to
 * supply the flow. Overriding just one of them can make the two disagree.
 */
public interface StoryBlockObservable {

    public fun isStoryBlock(): Boolean

    /**
     * Checks if a story block is in fullscreen mode
     * */
    public fun isInFullscreen(): Boolean = isStoryBlockFullScreenStateFlow().value

    /**
     * A [StateFlow] indicating whether the story block is in fullscreen mode.
     * `true` means it's in fullscreen mode, and `false` means it's not.
     * */
    public fun isStoryBlockFullScreenStateFlow(): StateFlow<Boolean>

    /**
     * Checks whether user played the video
     * */
    public fun isPlayedByUser(): Boolean

    /**
     * Checks whether the external way of handling appearance
     * lifecycle is broken.
     *
     * @return true if user has broken the lifecycle, false otherwise.
     */
    public fun isManuallyHandleAppearanceBreak(): Boolean

    public fun isInPiPMode(): Boolean
}
