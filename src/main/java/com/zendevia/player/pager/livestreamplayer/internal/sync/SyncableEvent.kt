package com.zendevia.player.pager.livestreamplayer.internal.sync

/**
 * Interface for events that can be synced with video playback timing.
 */
internal interface SyncableEvent {
    /** The timestamp for synchronizing this event with the video player */
    val timestamp: SyncTimestamp

    /** The type of this sync event */
    val eventType: SyncEventType
}
