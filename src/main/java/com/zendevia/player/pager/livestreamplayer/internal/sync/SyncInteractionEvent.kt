package com.zendevia.player.pager.livestreamplayer.internal.sync

/**
 * Generic wrapper for an interaction event that needs synchronization.
 *
 * @param E the type of the entity being synchronized
 */
internal data class SyncInteractionEvent<E>(
    override val timestamp: SyncTimestamp,
    override val eventType: SyncEventType,
    val entity: E,
) : SyncableEvent
