package com.zendevia.player.player.state

/**
 * Remembers which contents already reported their start, so that OnStarted is sent once per
 * content even when it is played again by another player of the same page (bound once per scope
 * under "REGULAR_EXO_PLAYER_EVENT_STATE_CONTAINER" and shared by the regular players).
 */
class StartEventStateContainer {

    private val startedContentIds = mutableSetOf<String>()

    @Synchronized
    fun isStartEventSent(contentId: String): Boolean = contentId in startedContentIds

    /**
     * Marks the start of [contentId] as sent; returns false when it already was.
     */
    @Synchronized
    fun markStartEventSent(contentId: String): Boolean = startedContentIds.add(contentId)

    @Synchronized
    fun release(contentId: String) {
        startedContentIds.remove(contentId)
    }

    /**
     * Forgets every content, so each reports its start again.
     */
    @Synchronized
    fun releaseAll() {
        startedContentIds.clear()
    }
}
