/*
 * Tracks, by id, which livestreams a story block has entered or exited.
 */
package com.zendevia.player.common.storyblock

public interface StoryBlockEnteredLivestreamController {

    public fun onLivestreamEntered(id: String)
    public fun onLivestreamExited(id: String)
    public fun isEntered(id: String): Boolean
}
