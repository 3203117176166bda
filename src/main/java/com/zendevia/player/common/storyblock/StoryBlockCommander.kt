package com.zendevia.player.common.storyblock

/**
 * This interface is allowing do some actions
 * with a StoryBlock when it started to playing and could change state.
 */
public interface StoryBlockCommander {
    /**
     * Notify when StoryBlock is full or normal screen.
     */
    public fun onStoryBlockFullScreenChanged(isFullscreen: Boolean)

    /**
     * Notify when user called to play.
     */
    public fun onUserPlayVideo()

    /**
     * User has broken manually way of handling lifecycles.
     * To make sure that StoryBlock will work properly,
     * users should handle lifecycles internally as well.
     * */
    public fun onHandleAppearanceManuallyStateBreak()
}
