package com.zendevia.player.pager.livestreamplayer.internal.replay.domain

/**
 * Replay event. It can be a [NewEvent] or [ResetEvent].
 */
internal sealed interface ReplayEvent<T> {

    /**
     * New event that should be processed by user.
     *
     * @param data new data
     */
    data class NewEvent<T>(val data: T) : ReplayEvent<T>

    /**
     * Reset event indicates that all temporarily stored data (not processed by user) should be
     * deleted.
     *
     * @param previousData temporarily stored data
     */
    data class ResetEvent<T>(val previousData: List<T>) : ReplayEvent<T>

}
