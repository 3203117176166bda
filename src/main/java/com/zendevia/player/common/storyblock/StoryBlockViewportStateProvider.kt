/*
 * Holds a mutable in-viewport flag, false unless set otherwise.
 */
package com.zendevia.player.common.storyblock

public class StoryBlockViewportStateProvider(public var isInViewport: Boolean = false)
